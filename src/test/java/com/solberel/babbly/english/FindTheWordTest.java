/*
 * Plays the find-the-word screen, where the word on top names one of five pictures. A wrong tap
 * plays the wrong sound, fades that picture to nothing and replays the word. The right tap grows
 * the picture in the screen's middle, and a new scene follows. The other tests pause at each of
 * these steps and check that nothing plays in the background and that taps work again after the
 * resume.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.widget.ImageView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FindTheWordTest {
    @Test
    public void aWrongPictureSpinsAwayAndTheRightOneBringsANewScene() {
        App app = new App();
        FragmentGameTest game = app.reach(FragmentGameTest.class);
        int scene = game.currentScene;
        int right = game.correct;
        String word = "en_" + scene + "_" + right;
        assertEquals(app.word(scene, right).toUpperCase(), game.wordText.getText().toString());
        assertEquals(app.id("background_" + scene, "drawable"), App.shows(game.topLayout));
        for (int i = 0; i < 5; i++) {
            assertEquals(app.id("image_" + scene + "_" + i, "drawable"), App.shows(game.imgImage[i]));
        }

        // Adding 1 and wrapping at 5 always picks a picture other than the right one; a right
        // index of 4 gives 0.
        ImageView wrong = game.imgImage[(right + 1) % 5];
        assertTrue(App.tap(wrong));
        assertTrue(app.plays("wrong_"));
        App.idle(800);
        // After 800 ms the wrong picture is fully faded and only the scene's word plays; the faded
        // picture then no longer takes touches.
        assertEquals(0f, wrong.getAlpha(), 0.01f);
        assertEquals(Arrays.asList(word), app.playing());
        assertFalse(App.tap(wrong));

        ImageView picture = game.imgImage[right];
        assertTrue(App.tap(picture));
        assertTrue(app.plays("correct_"));
        App.idle(1400);
        // The right picture moves to the horizontal middle: for a screen width of 1920 and a side
        // of 200, x is 960 - 100 = 860.
        assertEquals(MainActivity.screenWidth / 2 - game.side / 2, picture.getX(), 1);
        assertEquals(2.5f, picture.getScaleX(), 0.05f);
        App.idle(900);
        // 900 ms later it is back to normal size, the faded picture is visible again, and the word
        // belongs to the new round.
        assertEquals(1f, picture.getScaleX(), 0.01f);
        assertEquals(1f, wrong.getAlpha(), 0.01f);
        assertEquals(app.word(game.currentScene, game.correct).toUpperCase(), game.wordText.getText().toString());
        assertTrue(App.tap(wrong));
    }

    @Test
    public void aPauseDuringAnAnswerKeepsQuietAndThePlayGoesOnAfterIt() {
        App app = new App();
        FragmentGameTest game = app.reach(FragmentGameTest.class);
        int right = game.correct;
        // A wrong picture's delay ends in a pause.
        App.tap(game.imgImage[(right + 1) % 5]);
        app.controller.pause();
        App.idle(800);
        app.controller.resume();
        App.tap(game.imgImage[right]);
        assertTrue(app.plays("correct_"));

        // So does the right one's: no word in the background, and the resume brings a round.
        app.controller.pause();
        // While paused, the word that follows the right answer must not start.
        App.idle(600);
        assertTrue(app.playing().isEmpty());
        App.idle(1000);
        app.controller.resume();
        App.idle(600);
        ImageView picture = game.imgImage[game.correct];
        assertEquals(1f, picture.getScaleX(), 0.01f);
        assertEquals(Arrays.asList("en_" + game.currentScene + "_" + game.correct), app.playing());
        assertTrue(App.tap(picture));
        assertTrue(app.plays("correct_"));

        // So do the first steps of the round after it.
        App.idle(1550);
        app.controller.pause();
        App.idle(500);
        app.controller.resume();
        App.idle(600);
        assertTrue(App.tap(game.imgImage[game.correct]));
        assertTrue(app.plays("correct_"));
    }

    @Test
    public void tapsAreIgnoredUntilAWrongPicturesWordIsReplayed() {
        App app = new App();
        FragmentGameTest game = app.reach(FragmentGameTest.class);
        int right = game.correct;
        // The word is replayed 300 ms after a wrong tap, and a tap on the right picture then is
        // ignored: 500 ms later it has not grown.
        App.tap(game.imgImage[(right + 2) % 5]);
        App.idle(300);
        App.tap(game.imgImage[right]);
        App.idle(500);
        assertEquals(1f, game.imgImage[right].getScaleX(), 0.01f);
        // A tap once the replay has finished is accepted, and the picture is past twice its size
        // within a second.
        App.tap(game.imgImage[right]);
        App.idle(1000);
        assertTrue(game.imgImage[right].getScaleX() > 2f);
    }
}
