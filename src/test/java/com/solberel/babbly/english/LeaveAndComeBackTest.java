package com.solberel.babbly.english;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.View;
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
            // -1 is a scene no round picks, so only a rebuilt round overwrites it.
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
        // getDeclaredField finds only a field declared in that class itself, not an inherited one.
        return screen.getClass().getDeclaredField("currentScene");
    }

    @Test
    public void everyScreenKeepsItsRoundOverAPauseAndBuildsANewOneAfterAStop() throws Exception {
        App app = new App();
        List<Class<?>> screens = new ArrayList<>(App.GAMES);
        screens.add(FragmentShopAd.class);
        for (Class<?> kind : screens) {
            String name = kind.getSimpleName();
            Fragment screen = app.reach(kind.asSubclass(Fragment.class));
            ViewGroup root = (ViewGroup) screen.getView();
            App.idle(300);
            // 1.9 s after the round was set up, as below after the stop.
            int moving = App.moving(root);
            List<View> old = new ArrayList<>();
            for (int i = 0; i < root.getChildCount(); i++) {
                old.add(root.getChildAt(i));
            }
            mark(screen);
            // A stop of 500 ms, then back in.
            app.controller.pause().stop();
            App.idle(500);
            app.controller.restart().start().resume();
            App.idle(1900);
            // The same fragment stays in; only its round is built anew.
            assertSame(screen, app.game());
            assertFalse(name, marked(screen));
            // The new round's views take the old ones' place rather than stacking over them, it is
            // set up once, and nothing moves on in the views that were taken out.
            assertEquals(name, old.size(), root.getChildCount());
            assertEquals(name, moving, App.moving(root));
            for (View view : old) {
                // A view taken out, with no parent, must have nothing running; views still in are
                // counted above instead.
                assertEquals(name, 0, view.getParent() == null ? App.moving(view) : 0);
            }

            App.idle(100);
            mark(screen);
            // A pause alone keeps the round, so the mark must survive it.
            app.controller.pause();
            App.idle(500);
            app.controller.resume();
            App.idle(2000);
            assertTrue(name, marked(screen));
        }
    }
}
