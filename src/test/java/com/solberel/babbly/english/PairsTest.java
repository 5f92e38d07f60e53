/*
 * Plays the memory screen, where eight bubbles hold four pairs. Two bubbles belong together when
 * their tags are equal, and a tag also gives the picture and word index within the scene. A flip
 * shows the picture and says its word; a matching second flip plays the correct sound and hides
 * both bubbles, while a mismatch plays the wrong sound and turns both back. The helpers find the
 * pairs from the tags, so the tests solve whatever order the board is dealt in.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PairsTest {
    /** The other bubble of the pair that bubble i belongs to. */
    static int twin(FragmentGameMemorize pairs, int i) {
        for (int j = 0; j < 8; j++) {
            // The tags are objects, so equals compares their values.
            if (j != i && pairs.targets[j].getTag().equals(pairs.targets[i].getTag())) {
                return j;
            }
        }
        // A bubble with no partner fails the test here.
        throw new AssertionError("bubble " + i + " has no pair");
    }

    /** Turns bubble i over, and reports the picture it shows. */
    static int flip(App app, FragmentGameMemorize pairs, int i) {
        assertTrue(pairs.targets[i].performClick());
        assertTrue(app.playing().contains("en_" + pairs.currentScene + "_" + pairs.targets[i].getTag()));
        App.idle(1000);
        return App.shows(pairs.targets[i]);
    }

    /** The board's four pairs, each as the indexes of its two bubbles. */
    static List<int[]> board(FragmentGameMemorize pairs) {
        List<int[]> board = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Keeping only partners with a higher index adds each pair once: bubbles 2 and 5 with
            // equal tags go in as {2, 5}, and are skipped when i is 5.
            if (twin(pairs, i) > i) {
                board.add(new int[] {i, twin(pairs, i)});
            }
        }
        return board;
    }

    /** Finds the first three pairs, and turns over the first bubble of the last. */
    static int[] leaveOnePair(App app, FragmentGameMemorize pairs) {
        List<int[]> board = board(pairs);
        for (int k = 0; k < 3; k++) {
            flip(app, pairs, board.get(k)[0]);
            flip(app, pairs, board.get(k)[1]);
            App.idle(1500);
        }
        // Taps without flip's wait, and returns the last pair so that the caller can finish it
        // with its second bubble.
        assertTrue(pairs.targets[board.get(3)[0]].performClick());
        return board.get(3);
    }

    static boolean isBack(App app, ImageView bubble) {
        // A bubble's back is any drawable whose name starts with "bubble_".
        return app.activity.getResources().getResourceEntryName(App.shows(bubble)).startsWith("bubble_");
    }

    @Test
    public void matchingPairsVanishAndFourOfThemBringANewBoard() {
        App app = new App();
        FragmentGameMemorize pairs = app.reach(FragmentGameMemorize.class);
        App.idle(2000);
        int scene = pairs.currentScene;
        assertEquals(app.id("background_" + scene, "drawable"), App.shows(pairs.topLayout));
        for (ImageView bubble : pairs.targets) {
            assertTrue(isBack(app, bubble));
        }
        int found = 0;
        for (int[] pair : board(pairs)) {
            int i = pair[0];
            int j = pair[1];
            int picture = app.id("image_" + scene + "_" + pairs.targets[i].getTag(), "drawable");
            assertEquals(picture, flip(app, pairs, i));
            assertEquals(picture, flip(app, pairs, j));
            assertTrue(app.plays("correct_"));
            App.idle(1500);
            // The fourth match brings a new board, so visibility is checked only after the first
            // three.
            if (++found < 4) {
                assertEquals(View.GONE, pairs.targets[i].getVisibility());
                assertEquals(View.GONE, pairs.targets[j].getVisibility());
            }
        }
        assertEquals(1, pairs.setupCounter);
        // After 3.5 s all eight bubbles of the new board are visible and opaque.
        App.idle(3500);
        for (ImageView bubble : pairs.targets) {
            assertEquals(View.VISIBLE, bubble.getVisibility());
            assertEquals(1f, bubble.getAlpha(), 0.01f);
        }
    }

    @Test
    public void aPairThatDoesNotMatchTurnsBackAndCanBeTappedAgain() {
        App app = new App();
        FragmentGameMemorize pairs = app.reach(FragmentGameMemorize.class);
        // Any bubble that is not bubble 0's partner: 1, or 2 when 1 is the partner.
        int other = twin(pairs, 0) == 1 ? 2 : 1;
        flip(app, pairs, 0);
        // A bubble that is already turned refuses a second tap.
        assertFalse(pairs.targets[0].performClick());
        flip(app, pairs, other);
        assertTrue(app.plays("wrong_"));
        App.idle(500);
        for (int i : new int[] {0, other}) {
            assertEquals(View.VISIBLE, pairs.targets[i].getVisibility());
            assertTrue(isBack(app, pairs.targets[i]));
        }
        for (int i : new int[] {0, other}) {
            flip(app, pairs, i);
            flip(app, pairs, twin(pairs, i));
            assertTrue(app.plays("correct_"));
            App.idle(1500);
        }
    }

    @Test
    public void aPauseLetsTheTurnsGoOnAndTheNextBoardGetsItsBackdrop() {
        App app = new App();
        FragmentGameMemorize pairs = app.reach(FragmentGameMemorize.class);
        App.idle(2000);
        int[] last = leaveOnePair(app, pairs);
        // The first pause comes while one bubble of the last pair is turned; the flip after the
        // resume must still finish the pair.
        app.controller.pause();
        App.idle(1000);
        app.controller.resume();
        flip(app, pairs, last[1]);
        assertTrue(app.plays("correct_"));
        // The second pause covers the new board's setup; after the resume there has been one setup
        // and the backdrop is the new scene's.
        app.controller.pause();
        App.idle(2000);
        app.controller.resume();
        assertEquals(1, pairs.setupCounter);
        assertEquals(app.id("background_" + pairs.currentScene, "drawable"), App.shows(pairs.topLayout));
    }

    @Test
    public void aBoardAfterAStopStandsWhereTheFirstOneDid() {
        App app = new App();
        FragmentGameMemorize pairs = app.reach(FragmentGameMemorize.class);
        App.idle(2000);
        float top = pairs.targets[0].getY();
        app.controller.pause().stop();
        app.controller.restart().start().resume();
        App.idle(300);
        // After the stop and restart the first bubble stands at the same height as before, within
        // half a pixel.
        assertEquals(top, pairs.targets[0].getY(), 0.5f);
    }
}
