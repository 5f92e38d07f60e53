/*
 * Checks the next bubble. Each tap moves currentGame round GAMES from 1 to 5, except taps 3, 9 and
 * 18, which show the shop and leave currentGame as it is. A tap within 2 s of the last one is
 * ignored, a tap followed at once by a pause puts no game in, and a game that is taken away leaves
 * no animation running.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class NextBubbleTest {
    @Test
    public void tapsGoThroughTheGamesInOrderWithTheShopOnTaps3And9And18() {
        App app = new App();
        int game = app.activity.currentGame;
        for (int tap = 1; tap <= 18; tap++) {
            Fragment screen = app.next();
            if (tap == 3 || tap == 9 || tap == 18) {
                assertTrue("tap " + tap, screen instanceof FragmentShopAd);
            } else {
                // Steps round the five games: 5 % 5 + 1 gives 1, and 2 % 5 + 1 gives 3.
                game = game % 5 + 1;
                assertEquals("tap " + tap, App.GAMES.get(game - 1), screen.getClass());
            }
            assertEquals(game, app.activity.currentGame);
        }
    }

    @Test
    public void aGameThatTheNextBubbleTakesAwayLeavesNothingMoving() throws Exception {
        App app = new App();
        for (Class<?> kind : App.GAMES) {
            View gone = app.reach(kind.asSubclass(Fragment.class)).getView();
            app.next();
            assertEquals(kind.getSimpleName(), 0, App.moving(gone));
        }
    }

    @Test
    public void aTapWithinTwoSecondsOfTheLastIsIgnored() {
        App app = new App();
        app.activity.nextLayout.performClick();
        App.idle(1500);
        Fragment shown = app.game();
        int game = app.activity.currentGame;
        // This tap comes 1.5 s after the first, so it is ignored; the next comes 2.5 s after the
        // first and is taken.
        app.activity.nextLayout.performClick();
        App.idle(1000);
        assertSame(shown, app.game());
        assertEquals(game, app.activity.currentGame);
        app.activity.nextLayout.performClick();
        App.idle(1000);
        assertNotSame(shown, app.game());
    }

    @Test
    public void noGameIsPutInWhilePaused() {
        App app = new App();
        Fragment shown = app.game();
        app.activity.nextLayout.performClick();
        // The pause comes within the 2 s block, so after the resume the same fragment is still
        // shown and resumed.
        app.controller.pause();
        App.idle(1000);
        app.controller.resume();
        App.idle(1000);
        assertSame(shown, app.game());
        assertTrue(shown.isResumed());
    }
}
