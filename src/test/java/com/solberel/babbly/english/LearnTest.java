/*
 * Plays the learn screen, where each of five picture bubbles can be opened to show and say its
 * word. A tap moves a bubble to the screen's middle at 1.8 times its size, and a second tap
 * dismisses it. Dismissing all five sets up a new scene. The other tests cover a stop and restart
 * in the middle of a scene, only one bubble being open at a time, and the play icon.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LearnTest {
    @Test
    public void eachBubbleShowsAndSaysItsWordAndFiveDismissalsBringANewScene() {
        App app = new App();
        FragmentGameLearn learn = app.reach(FragmentGameLearn.class);
        int scene = learn.currentScene;
        assertEquals(app.id("background_" + scene, "drawable"), App.shows(learn.topLayout));
        for (int i = 0; i < 5; i++) {
            RelativeLayout bubble = learn.imgLayout[i];
            assertEquals(app.id("image_" + scene + "_" + i, "drawable"), App.shows(learn.imgImage[i]));
            assertTrue(App.tap(bubble));
            assertEquals(View.VISIBLE, learn.wordLayout.getVisibility());
            assertEquals(app.word(scene, i).toUpperCase(), learn.wordText.getText().toString());
            // Only this bubble's word plays, so no earlier word is still sounding.
            assertEquals(Arrays.asList("en_" + scene + "_" + i), app.playing());
            App.idle(2500);
            assertEquals(MainActivity.screenWidth / 2 - learn.side / 2, bubble.getX(), 1);
            assertEquals(MainActivity.screenHeight / 2 - learn.side / 2, bubble.getY(), 1);
            assertEquals(1.8f, bubble.getScaleX(), 0.01f);
            // Once the bubble is open its frame has faded to nothing.
            assertEquals(0f, learn.imgBubble[i].getAlpha(), 0.01f);
            assertTrue(App.tap(bubble));
            App.idle(1000);
            assertEquals(0f, bubble.getAlpha(), 0.01f);
        }
        // Read right after the fifth dismissal; the 300 ms wait that follows lets the new scene's
        // bubbles appear at alpha 0.9.
        assertEquals(1, learn.setupCounter);
        App.idle(300);
        for (int i = 0; i < 5; i++) {
            assertEquals(0.9f, learn.imgLayout[i].getAlpha(), 0.01f);
            assertEquals(app.id("image_" + learn.currentScene + "_" + i, "drawable"), App.shows(learn.imgImage[i]));
        }
    }

    /** Opens bubble i and, once it has grown, dismisses it. */
    static void dismiss(FragmentGameLearn learn, int i) {
        App.tap(learn.imgLayout[i]);
        App.idle(2500);
        App.tap(learn.imgLayout[i]);
    }

    @Test
    public void afterAStopTheNewSceneShowsAllFiveAndNothingLoadsWhileStopped() {
        App app = new App();
        FragmentGameLearn learn = app.reach(FragmentGameLearn.class);
        for (int i = 0; i < 2; i++) {
            dismiss(learn, i);
            App.idle(1000);
        }
        app.controller.pause().stop();
        // After the restart the scene again shows all five, so bubbles 0 and 1, dismissed before
        // the stop, can be opened again.
        app.controller.restart().start().resume();
        App.idle(300);
        for (int i = 0; i < 4; i++) {
            dismiss(learn, i);
            App.idle(1000);
        }
        // Four dismissals since the restart have not finished the scene, so setupCounter still
        // reads 0; the fifth finishes it.
        assertEquals(0, learn.setupCounter);
        dismiss(learn, 4);
        // The stop comes straight after the last dismissal, so the new scene's setup falls while
        // stopped: the background and pictures stay unset, and shows gives 0.
        app.controller.pause().stop();
        App.idle(1500);
        assertEquals(0, App.shows(learn.topLayout));
        assertEquals(0, App.shows(learn.imgImage[0]));
        app.controller.restart().start().resume();
        App.idle(300);
        assertEquals(app.id("background_" + learn.currentScene, "drawable"), App.shows(learn.topLayout));
    }

    @Test
    public void onlyOneBubbleIsOpenAtATime() {
        App app = new App();
        FragmentGameLearn learn = app.reach(FragmentGameLearn.class);
        String first = app.word(learn.currentScene, 0).toUpperCase();
        App.tap(learn.imgLayout[0]);
        App.idle(2500);
        // While bubble 0 is open, a tap on bubble 1 changes nothing: the word stays and bubble 1
        // keeps its size.
        App.tap(learn.imgLayout[1]);
        assertEquals(first, learn.wordText.getText().toString());
        assertEquals(1f, learn.imgLayout[1].getScaleX(), 0.01f);
        App.tap(learn.imgLayout[0]);
        // Bubble 1 is still refused right after bubble 0 is dismissed, and is accepted only once
        // the dismissal's second has passed.
        App.tap(learn.imgLayout[1]);
        assertEquals(first, learn.wordText.getText().toString());
        App.idle(1000);
        App.tap(learn.imgLayout[1]);
        assertEquals(app.word(learn.currentScene, 1).toUpperCase(), learn.wordText.getText().toString());
    }

    @Test
    public void playRepeatsTheWordOnlyWhenItIsNotPlaying() {
        App app = new App();
        FragmentGameLearn learn = app.reach(FragmentGameLearn.class);
        App.tap(learn.imgLayout[2]);
        // This tap comes while the word is still playing, so it does not start the word again, and
        // the icon is still at normal size 250 ms later.
        App.tap(learn.playIcon);
        App.idle(250);
        assertEquals(1f, learn.playIcon.getScaleX(), 0.01f);
        App.idle(100);
        // App gives every sound 300 ms, so the word has ended by now.
        assertTrue(app.playing().isEmpty());
        App.tap(learn.playIcon);
        assertEquals(Arrays.asList("en_" + learn.currentScene + "_2"), app.playing());
        App.idle(250);
        // A tap while nothing plays says the word again, and the icon is about 1.15 times its size
        // 250 ms later.
        assertEquals(1.15f, learn.playIcon.getScaleX(), 0.02f);
        App.idle(2500);
        App.tap(learn.imgLayout[2]);
        App.idle(500);
        // Once the bubble is dismissed the play icon takes no touches and says nothing.
        assertFalse(App.tap(learn.playIcon));
        assertTrue(app.playing().isEmpty());
    }
}
