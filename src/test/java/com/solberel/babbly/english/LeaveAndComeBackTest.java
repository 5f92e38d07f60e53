package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LeaveAndComeBackTest {
    /** Marks the round on show: a scene that no round picks, or the shop's first tile emptied. */
    static void mark(Fragment screen) throws Exception {
        if (screen instanceof FragmentShopAd) {
            ((FragmentShopAd) screen).adImgs[0].setImageDrawable(null);
        } else {
            scene(screen).setInt(screen, -1);
        }
    }

    static boolean marked(Fragment screen) throws Exception {
        if (screen instanceof FragmentShopAd) {
            return ((FragmentShopAd) screen).adImgs[0].getDrawable() == null;
        }
        return scene(screen).getInt(screen) == -1;
    }

    static Field scene(Fragment screen) throws Exception {
        return screen.getClass().getDeclaredField("currentScene");
    }

    @Test
    public void everyScreenKeepsItsRoundOverAPauseAndBuildsANewOneAfterAStop() throws Exception {
        App app = new App();
        List<Class<?>> screens = new ArrayList<>(App.GAMES);
        screens.add(FragmentShopAd.class);
        for (Class<?> kind : screens) {
            Fragment screen = app.reach(kind.asSubclass(Fragment.class));
            App.idle(2000);
            mark(screen);
            app.controller.pause();
            App.idle(500);
            app.controller.resume();
            App.idle(2000);
            assertTrue(kind.getSimpleName(), marked(screen));
            int views = ((ViewGroup) screen.getView()).getChildCount();

            app.controller.pause().stop();
            App.idle(500);
            app.controller.restart().start().resume();
            App.idle(2000);
            assertSame(screen, app.game());
            assertFalse(kind.getSimpleName(), marked(screen));
            // The new round's views take the old ones' place rather than stacking over them.
            assertEquals(kind.getSimpleName(), views, ((ViewGroup) screen.getView()).getChildCount());
        }
    }
}
