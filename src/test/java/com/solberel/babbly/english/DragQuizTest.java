/*
 * Drives the drag quiz through the activity that App starts, and checks each kind of drop. The
 * right picture plays its word and the correct sound, shows the happy face and raises correctInc
 * once the delays have passed. An empty drop opens the face's mouth, a wrong drop shows the sad
 * face, and after both the face returns to startX and startY. Taps on pictures count as answers
 * too. Every wait is an App.idle in 10 ms frames, so each one must outlast the screen's
 * animations, or the asserts read values from halfway through them.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DragQuizTest {
    /** Drags the face bubble by a finger onto the given picture's middle, or leaves it where it is. */
    static void drag(FragmentGameTestPremium quiz, View onto) {
        ImageView face = quiz.imgBubble;
        float x = face.getWidth() / 2f;
        float y = face.getHeight() / 2f;
        // The offset is taken between the two views' top-left corners, so the finger keeps its
        // spot inside the face and lands on the matching spot of the target; with null both
        // offsets are 0 and the face is dropped where it already sits.
        float dx = onto == null ? 0 : onto.getX() - face.getX();
        float dy = onto == null ? 0 : onto.getY() - face.getY();
        // The coordinates are in the face's own frame, and the move and the up both arrive at the
        // shifted point, as a real finger would send them.
        App.touch(face, MotionEvent.ACTION_DOWN, x, y);
        App.touch(face, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        App.touch(face, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static int wrongPlace(FragmentGameTestPremium quiz) {
        // Wraps within the four places, so the result is never the right one: a right place of 3
        // gives 0, and 1 gives 2.
        return (quiz.currentCorrectPlace + 1) % 4;
    }

    @Test
    public void draggingTheFaceOntoTheRightPictureStartsTheNextRound() {
        App app = new App();
        FragmentGameTestPremium quiz = app.reach(FragmentGameTestPremium.class);
        int scene = quiz.currentScene;
        for (int i = 0; i < 4; i++) {
            // The four targets must show the scene's pictures in the order that
            // currentCorrectChoice lists them.
            assertEquals(app.id("image_" + scene + "_" + quiz.currentCorrectChoice[i], "drawable"), App.shows(quiz.targets[i]));
        }
        App.idle(1000);
        assertEquals(R.drawable.face_closed, App.shows(quiz.imgBubble));

        // The count before the answer, so the check after the delay can show that it rose by
        // exactly one.
        int round = quiz.correctInc;
        drag(quiz, quiz.targets[quiz.currentCorrectPlace]);
        assertTrue(app.playing().contains("en_" + scene + "_" + quiz.currentCorrectChoice[quiz.currentCorrectPlace]));
        assertEquals(R.drawable.face_happy, App.shows(quiz.imgBubble));
        assertTrue(app.plays("correct_"));
        // Kept because the word's player must be in END after the wait, which ShadowMediaPlayer
        // reports only once release() has been called.
        MediaPlayer word = quiz.bubbleSound;
        App.idle(4200);
        assertEquals(round + 1, quiz.correctInc);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(word).getState());
        App.idle(1100);
        // About 1.1 s more brings the face back to its start, fully opaque, with touches accepted
        // again.
        assertEquals(quiz.startX, quiz.imgBubble.getX(), 1);
        assertEquals(1f, quiz.imgBubble.getAlpha(), 0.01f);
        assertFalse(quiz.touchBlock);
    }

    @Test
    public void aPauseWhileTheRightPictureFadesStillBringsTheNextRound() {
        App app = new App();
        FragmentGameTestPremium quiz = app.reach(FragmentGameTestPremium.class);
        App.idle(1000);
        int round = quiz.correctInc;
        drag(quiz, quiz.targets[quiz.currentCorrectPlace]);
        // The pause falls straight after the drop, while the right picture fades, and the whole
        // 4.2 s delay runs out while paused; the round must still count after the resume.
        app.controller.pause();
        App.idle(4200);
        app.controller.resume();
        App.idle(1100);
        assertEquals(round + 1, quiz.correctInc);
        assertEquals(1f, quiz.imgBubble.getAlpha(), 0.01f);
        assertFalse(quiz.touchBlock);
    }

    @Test
    public void aWrongPictureShowsTheSadFaceAndTheFaceGoesBack() {
        App app = new App();
        FragmentGameTestPremium quiz = app.reach(FragmentGameTestPremium.class);
        int round = quiz.correctInc;
        App.idle(1000);
        // Dropping the face where it already sits is no answer: the mouth opens, no wrong-answer
        // player is made, and the closed face comes back.
        drag(quiz, null);
        assertEquals(R.drawable.face_open, App.shows(quiz.imgBubble));
        App.idle(1100);
        assertEquals(quiz.startX, quiz.imgBubble.getX(), 1);
        assertNull(quiz.wrongSound);
        assertEquals(R.drawable.face_closed, App.shows(quiz.imgBubble));

        drag(quiz, quiz.targets[wrongPlace(quiz)]);
        assertEquals(R.drawable.face_sad, App.shows(quiz.imgBubble));
        assertTrue(app.plays("wrong_"));
        App.idle(1100);
        assertEquals(quiz.startX, quiz.imgBubble.getX(), 1);
        assertEquals(quiz.startY, quiz.imgBubble.getY(), 1);

        // A click on a wrong picture acts like a wrong drop: sad face, then closed face after 1.1
        // s, and correctInc stays the same.
        quiz.targets[wrongPlace(quiz)].performClick();
        assertEquals(R.drawable.face_sad, App.shows(quiz.imgBubble));
        App.idle(1100);
        assertEquals(R.drawable.face_closed, App.shows(quiz.imgBubble));
        assertEquals(round, quiz.correctInc);

        quiz.targets[quiz.currentCorrectPlace].performClick();
        assertEquals(R.drawable.face_happy, App.shows(quiz.imgBubble));
        App.idle(4200);
        assertEquals(round + 1, quiz.correctInc);
    }
}
