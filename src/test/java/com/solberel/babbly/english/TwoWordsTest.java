/*
 * Robolectric tests in landscape that drive the two-word question screen through App helpers:
 * reach the FragmentTest screen, tap a word layout, advance the clock with idle, then check
 * background colours, played sounds and the answered flags. In these tests a first tap on a word
 * plays its sound, and a tap made after idling past that sound chooses it.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TwoWordsTest {
    /**
     * Reads the colour only from a plain ColorDrawable background; any other or missing background
     * gives 0, which the tests treat as no highlight.
     */
    static int color(LinearLayout word) {
        return word.getBackground() instanceof ColorDrawable ? ((ColorDrawable) word.getBackground()).getColor() : 0;
    }

    @Test
    public void hearingThenChoosingTheRightWordBringsANewQuestion() {
        App app = new App();
        FragmentTest test = app.reach(FragmentTest.class);
        String key = test.currentQuestion;
        int right = test.correctIndex;
        assertEquals(app.id("image_" + key, "drawable"), App.shows(test.imgImage));
        assertEquals(app.id("background_" + test.currentScene, "drawable"), App.shows(test.topLayout));
        String[] parts = key.split("_");
        String word = app.word(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        assertEquals(word.toUpperCase(), test.answerTexts[right].getText().toString());
        // Words of seven or more letters get 30 and shorter ones 40, so a 7-letter word expects 30
        // and a 6-letter word 40.
        assertEquals(word.length() >= 7 ? 30f : 40f, test.answerTexts[right].getTextSize(), 0.01f);

        LinearLayout answer = test.wordLayouts[right];
        assertTrue(App.tap(answer));
        assertTrue(app.playing().contains("en_" + key));
        // The first tap only plays the word's sound, so no highlight is expected yet.
        assertEquals(0, color(answer));
        App.idle(500);
        assertEquals(0f, test.playIcons[right].getScaleX(), 0.01f);

        // After the 500 ms idle this tap counts as the choice; once the 800 ms highlight ends,
        // both answered flags are clear, which marks a new question.
        App.tap(answer);
        assertEquals(0x997fae00, color(answer));
        App.idle(800);
        assertEquals(0, color(answer));
        assertFalse(test.answerClicked[0] || test.answerClicked[1]);
        assertEquals(1f, test.playIcons[right].getScaleX(), 0.01f);
    }

    @Test
    public void aPauseRightAfterTheRightChoiceStillBringsANewQuestion() {
        App app = new App();
        FragmentTest test = app.reach(FragmentTest.class);
        LinearLayout answer = test.wordLayouts[test.correctIndex];
        App.tap(answer);
        App.idle(500);
        App.tap(answer);
        // The pause falls inside the 800 ms highlight, so the reset must still land after resume,
        // and clickBlock must be released.
        app.controller.pause();
        App.idle(800);
        app.controller.resume();
        assertEquals(0, color(answer));
        assertFalse(test.clickBlock);
        assertFalse(test.answerClicked[0] || test.answerClicked[1]);
    }

    @Test
    public void aWrongWordTurnsRedForHalfASecondAndStaysHeard() {
        App app = new App();
        FragmentTest test = app.reach(FragmentTest.class);
        int wrong = 1 - test.correctIndex;
        String question = test.currentQuestion;
        LinearLayout answer = test.wordLayouts[wrong];
        App.tap(answer);
        assertTrue(app.playing().contains("en_" + test.answerIDs[wrong]));
        // An immediate repeat tap, before the sound has finished, is not taken as a choice.
        App.tap(answer);
        assertEquals(0, color(answer));
        App.idle(500);
        App.tap(answer);
        assertEquals(0x99d31333, color(answer));
        assertTrue(app.plays("wrong_"));
        App.idle(500);
        assertEquals(0, color(answer));
        assertTrue(test.answerClicked[wrong]);
        // The wrong word stays marked as answered, and tapping it again shows the same colour
        // without moving to another question.
        App.tap(answer);
        assertEquals(0x99d31333, color(answer));
        assertSame(question, test.currentQuestion);
    }
}
