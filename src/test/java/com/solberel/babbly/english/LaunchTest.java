/*
 * Checks the first screen after launch: no action bar, a full-screen window, and a top layout as
 * large as the landscape screen size that MainActivity stores. The next bubble is 60 dp wide and
 * sits in the top-right corner, 5 dp in from the edges, and after 4 s it is opaque and tilted. The
 * game shown must be the GAMES entry for currentGame, which counts from 1.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LaunchTest {
    @Test
    public void launchShowsTheNextBubbleAndARandomGame() {
        App app = new App();
        assertNull(app.activity.getActionBar());
        assertNotEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View top = app.activity.findViewById(R.id.topLayout);
        assertEquals(top.getWidth(), MainActivity.screenWidth);
        assertEquals(top.getHeight(), MainActivity.screenHeight);
        assertTrue(MainActivity.screenWidth > MainActivity.screenHeight);

        float density = app.activity.getResources().getDisplayMetrics().density;
        View next = app.activity.nextLayout;
        assertSame(top, next.getParent());
        assertEquals((int) (60 * density), next.getLayoutParams().width);
        // The bubble's right edge is 5 dp inside the top layout: at density 2 and a width of 1920,
        // x is 1910 - 120 = 1790.
        assertEquals(top.getWidth() - 5 * density, next.getX() + next.getLayoutParams().width, 0.5f);
        assertEquals(5 * density, next.getY(), 0.5f);
        App.idle(4000);
        assertEquals(1f, next.getAlpha(), 0.01f);
        assertTrue(next.getRotation() < 0);
        assertEquals(R.drawable.icon_bubble, App.shows(app.activity.nextBack));
        assertEquals(R.drawable.icon_next, App.shows(app.activity.nextIcon));

        Fragment game = app.game();
        // currentGame starts at 1, while GAMES starts at index 0.
        assertEquals(App.GAMES.get(app.activity.currentGame - 1), game.getClass());
    }
}
