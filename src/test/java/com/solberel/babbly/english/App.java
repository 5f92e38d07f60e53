package com.solberel.babbly.english;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as the launcher does and plays it as a child would. */
class App {
    /** The five games in the order that the next bubble goes through them. */
    static final List<Class<?>> GAMES = Arrays.asList(FragmentGameLearn.class, FragmentGameTest.class,
            FragmentGameMemorize.class, FragmentGameTestPremium.class, FragmentTest.class);

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final List<MediaPlayer> players = new ArrayList<>();

    App() {
        // Stands in for the device's decoder: every packaged sound is short and playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Every player the app creates is kept here, so playing() can ask each one's state; ended
        // players stay in the list but no longer count as STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Frames wait for the clock, so that each idle lasts as long as it says; the first one lays
        // the window out before it gains focus.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        controller.windowFocusChanged(true);
        // As long as a game has been in when next() returns.
        idle(1600);
    }

    /** Lets ms of the app's time pass, a frame at a time. */
    static void idle(long ms) {
        // Steps of at most 10 ms, the last one cut short: idle(25) runs 10, 10 and 5 ms, so the
        // clock never passes ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
        }
    }

    /** How many animations run now on the given view or on views inside it. */
    static int moving(View view) throws ReflectiveOperationException {
        // The handler's list of running callbacks is private, so it is read by reflection; a
        // renamed field throws rather than counting zero.
        Field running = AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
        running.setAccessible(true);
        int count = 0;
        // Only ObjectAnimators have a target to check; instanceof also skips any null entry in the
        // list.
        for (Object animation : (List<?>) running.get(AnimationHandler.getInstance())) {
            if (animation instanceof ObjectAnimator) {
                Object target = ((ObjectAnimator) animation).getTarget();
                // Walks up from the target through its parents, so animations on views nested at
                // any depth count, each animator once.
                for (Object v = target; v instanceof View; v = ((View) v).getParent()) {
                    if (v == view) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    Fragment game() {
        return activity.getFragmentManager().findFragmentById(R.id.gameLayout);
    }

    /** Taps the next bubble and waits out the 2 s block, the new screen's setup included. */
    Fragment next() {
        activity.nextLayout.performClick();
        // 2100 ms is the 2 s block plus 100 ms.
        idle(2100);
        return game();
    }

    /** Taps the next bubble until the given screen shows. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T reach(Class<T> screen) {
        // Returns at once, without a tap, when the screen already shows.
        while (!screen.isInstance(game())) {
            next();
        }
        return (T) game();
    }

    /**
     * Sends one event in the view's own coordinates; down time and event time are both now.
     */
    static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = v.dispatchTouchEvent(e);
        // The event goes back to the pool, so it is not used after this.
        e.recycle();
        return handled;
    }

    /**
     * Only a finger going down, at (1, 1) just inside the top-left corner; true when the view
     * takes it.
     */
    static boolean tap(View v) {
        return touch(v, MotionEvent.ACTION_DOWN, 1, 1);
    }

    /** The drawable resource that an image or a layout's background shows, or 0. */
    static int shows(View v) {
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
        // 0 also when no drawable is set.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Whether a sound whose name starts with prefix is playing now. */
    boolean plays(String prefix) {
        return playing().stream().anyMatch(name -> name.startsWith(prefix));
    }

    /** The sounds that are playing now, by name. */
    List<String> playing() {
        List<String> names = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                // Names are resource entry names, e.g. "en_3_2" for the word of scene 3, item 2.
                names.add(activity.getResources().getResourceEntryName(shadow.getSourceResId()));
            }
        }
        return names;
    }

    int id(String name, String type) {
        // 0 when no resource has that name and type.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * The word of a scene's item, from the string "en_<scene>_<item>": word(3, 2) reads en_3_2.
     */
    String word(int scene, int item) {
        return activity.getString(id("en_" + scene + "_" + item, "string"));
    }
}
