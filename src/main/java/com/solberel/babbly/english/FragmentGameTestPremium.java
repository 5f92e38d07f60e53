/*
 * Runs a quiz round in which a centred face bubble speaks a word and the child picks which of four
 * pictures matches it, either by tapping that picture or by dragging the bubble onto it.
 * initialize() builds the views and listeners, then initResources() and setup() load a round. The
 * end of the round's fade-in plays the word and clears touchBlock, so input is accepted only after
 * that. A correct pick runs moveToCorrectPlace(), whose last animation calls setup() for the next
 * round; a wrong pick plays a sad sound and leaves the round open. onStop() releases the players
 * and views, and the next full resume rebuilds them.
 */
package com.solberel.babbly.english;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;


public class FragmentGameTestPremium extends Fragment
{
    Resources resources;

    MediaPlayer bubbleSound;
    MediaPlayer correctSound;
    MediaPlayer wrongSound;

    Random rand;

    boolean resInitialized = false;
    boolean firstRun = true;

    /**
     * Blocks taps and drags while a round fades in or the bubble is animating. It starts true, so
     * nothing reacts before the first round has appeared.
     */
    boolean touchBlock = true;

    int screenWidth;
    int screenHeight;
    int topSpace;
    /**
     * Never assigned here, so it stays 0 and side is half the screen height.
     */
    int bottomSpace;

    RelativeLayout topLayout;

    /**
     * Shared by all five images, so each one is a square of edge side.
     */
    RelativeLayout.LayoutParams imgLP;
    ImageView[] targets = new ImageView[4];
    ImageView imgBubble;

    int currentScene = 0;
    /**
     * Edge of each square image, half the usable height; e.g. a 1080-pixel-high screen gives side
     * 540.
     */
    int side;

    /**
     * Where inside the bubble the finger landed, so a drag keeps that point under the finger
     * instead of snapping the bubble's corner to it.
     */
    float offsetX;
    float offsetY;

    float finalX;
    float finalY;

    /**
     * Top-left of the centred bubble; a 1920x1080 screen with side 540 gives (690, 270).
     */
    float startX = 0;
    float startY = 0;

    /**
     * True from a correct pick until the next round starts, so the delayed mouth-closing in
     * playSound() does not replace the happy face.
     */
    boolean showingHappy = false;

    /**
     * Each row lists the picture numbers (0 to 4) shown on targets 0 to 3 for one question.
     */
    int[][] correctChoices = {{3, 4, 0, 2},
            {3, 4, 0, 1},
            {2, 3, 4, 0},
            {1, 3, 2, 0},
            {1, 2, 3, 4},
            {3, 1, 0, 4},
            {0, 1, 2, 3},
            {2, 0, 1, 4},
            {4, 0, 1, 3},
            {3, 4, 2, 0}};

    /**
     * For the same row, the index of the target that holds the answer; e.g. row 1 puts picture 1
     * on target 3, and correctPlaces[1] is 3.
     */
    int[] correctPlaces = {2, 3, 0, 1, 3, 2, 1, 0, 3, 1};

    int[] currentCorrectChoice;
    int currentCorrectPlace;
    /**
     * Row index into both tables. setup() advances it before use, so the first round uses row 1
     * and the rows then cycle 1..9, 0.
     */
    int correctInc;
    /**
     * Counts rounds since the last background refresh; setup() calls blink() when it reaches 2.
     */
    int questionInc = 0;

    String lang;

    /**
     * True only between onResume() and onPause(); sound playback checks it so nothing starts while
     * the fragment is hidden.
     */
    boolean isActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.empty_layout, group, false);

        topLayout = view.findViewById(R.id.emptyLayoutTop);

        return view;
    }
    public FragmentGameTestPremium() {}

    boolean wasInitialized = false;
    /**
     * Set by onPause() and cleared by onStop(), so a resume after a pause alone keeps the current
     * round, while a resume after a stop rebuilds it.
     */
    boolean backFromPause = false;

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;

        if( !backFromPause ) {
            if( !wasInitialized ) {
                initialize();
            } else {
                wasInitialized = true;
            }

            // initialize() runs again on every such resume, to put back the views that
            // freeResources() took out, and it ends by calling initResources(). The check keeps
            // setup() from running twice.
            if( !firstRun && !resInitialized ) {
                initResources();
            }

            firstRun = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        backFromPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        backFromPause = false;
        // Releases sounds and views only if a round is loaded.
        if( resInitialized ) {
            freeResources();
        }
    }
    public void initResources() {
        // The background change runs 250 ms later and reads currentScene only then, after setup()
        // below has already chosen the new scene.
        blink();

        resInitialized = true;
        setup();
    }

    public void freeResources() {
        if( bubbleSound != null ) {
            bubbleSound.release();
        }

        if( correctSound != null ) {
            correctSound.release();
        }

        if( wrongSound != null ) {
            wrongSound.release();
        }

        // Images and background are dropped and every view is taken out, so initialize() has to
        // build them again before the next setup().
        imgBubble.setImageDrawable(null);

        for( int i = 0; i < 4; i++ ) {
            targets[i].setImageDrawable(null);
        }

        topLayout.setBackgroundDrawable(null);

        topLayout.removeAllViews();

        resInitialized = false;
    }

    public void initialize() {
        Activity activity = getActivity();

        rand = new Random();

        resources = topLayout.getResources();

        screenWidth = MainActivity.screenWidth;
        screenHeight = MainActivity.screenHeight;

        topSpace = 0;

        // With bottomSpace 0, two rows of squares fill the whole height.
        side = (screenHeight - bottomSpace) / 2;

        imgLP = new RelativeLayout.LayoutParams(side, side);

        // Integer division: with screenWidth 1920 and side 540, 960 - 270 gives 690.
        startX = screenWidth / 2 - side / 2;
        startY = ((screenHeight - bottomSpace) / 2) - side / 2;

        lang = MainActivity.lang;

        // Targets are added before the bubble, so the bubble is drawn above them while it is
        // dragged.
        for( int i = 0; i < 4; i++ ) {
            targets[i] = new ImageView(activity);
            targets[i].setLayoutParams(imgLP);
            targets[i].setContentDescription("Bubble number " + i);
            topLayout.addView(targets[i]);
        }

        // Tap handlers are shared by all targets. Each round, setup() gives correctClicked to the
        // answer's target and wrongClicked to the other three.
        wrongClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !touchBlock ) {
                    clickedWrong();
                }
            }
        };

        correctClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !touchBlock ) {
                    // A tap on the right picture runs the same finish as a drag that ends on it.
                    moveToCorrectPlace(imgBubble);
                }
            }
        };

        imgBubble = new ImageView(activity);
        imgBubble.setLayoutParams(imgLP);
        imgBubble.setContentDescription("Main bubble");
        topLayout.addView(imgBubble);

        // Lets the main bubble be dragged onto one of the targets
        imgBubble.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if( !touchBlock ) {
                    switch( motionEvent.getActionMasked() ) {
                        case MotionEvent.ACTION_DOWN: {
                            // Shrinks and dims the bubble while it is held; the end animations
                            // start from these same scale and alpha values.
                            view.setAlpha(0.75f);
                            view.setScaleX(0.80f);
                            view.setScaleY(0.80f);

                            offsetX = motionEvent.getX();
                            offsetY = motionEvent.getY();

                            // Pressing the bubble replays the word, but only once the previous
                            // playback has finished.
                            playSound();

                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            // inCorrectPlace() also plays the happy or sad sound as it decides. A
                            // drop on a wrong target or on empty space sends the bubble back.
                            if( !inCorrectPlace(view) ) {
                                moveToBegining(view);
                            } else {
                                moveToCorrectPlace(view);
                            }

                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {

                            // The event's X and Y are relative to the view, so adding the finger's
                            // move minus the press offset keeps the grip point fixed under the
                            // finger.
                            finalX = view.getX() + motionEvent.getX() - offsetX;
                            finalY = view.getY() + motionEvent.getY() - offsetY;

                            view.setX(finalX);
                            view.setY(finalY);
                            break;
                        }

                    }
                }

                // Always consumes the event, even while blocked, so the rest of the gesture keeps
                // arriving here.
                return true;
            }
        });

        // Loads the first round. On that same resume, onResume() skips its own call because
        // firstRun is still true.
        initResources();
    }

    View.OnClickListener wrongClicked;
    View.OnClickListener correctClicked;

    public void setup() {
        // Refreshes the background every other round: questionInc goes 1, 2, then resets on the
        // third call, so blink() runs on calls 3, 5, 7 and so on, besides the call from
        // initResources().
        if( questionInc == 2 ) {
            questionInc = 0;
            blink();
        }

        questionInc++;

        // Scene 0 to 19 picks the set of images, sounds and background, independently of the
        // question row.
        currentScene = rand.nextInt(20);

        // Keeps correctInc within the 10 rows of both tables.
        if( correctInc == 9 ) {
            correctInc = 0;
        } else {
            correctInc++;
        }

        currentCorrectPlace = correctPlaces[correctInc];
        currentCorrectChoice = correctChoices[correctInc];

        for( int i = 0; i < 4; i++ ) {
            // Targets start hidden and at 0.95 scale; the fade-in below and the animations in
            // moveToCorrectPlace() start from these values.
            targets[i].setScaleX(0.95f);
            targets[i].setScaleY(0.95f);

            targets[i].setAlpha(0.0f);

            // Names follow image_<scene>_<picture>; getIdentifier returns 0 when no such drawable
            // exists.
            targets[i].setImageResource(resources.getIdentifier("image_" + currentScene + "_" + currentCorrectChoice[i], "drawable", MainActivity.thisPackageName));

            if( i == currentCorrectPlace ) {
                targets[i].setOnClickListener(correctClicked);
            } else {
                targets[i].setOnClickListener(wrongClicked);
            }
        }

        // Two columns inset by a fifth of side from each edge, and two rows of height side; e.g.
        // side 540 on a 1920-wide screen gives x 108 and 1272, y 0 and 540.
        targets[0].setX(side / 5);
        targets[0].setY(topSpace);

        targets[1].setX(screenWidth - side - side / 5);
        targets[1].setY(topSpace);

        targets[2].setX(side / 5);
        targets[2].setY(topSpace + side);

        targets[3].setX(screenWidth - side - side / 5);
        targets[3].setY(topSpace + side);

        imgBubble.setAlpha(0.0f);

        imgBubble.setX(startX);
        imgBubble.setY(topSpace + startY);

        imgBubble.setImageResource(resources.getIdentifier("face_closed", "drawable", MainActivity.thisPackageName));
        // This placeholder player only has to be non-null and idle. playSound() replaces it with
        // the scene's word sound. The last round's word player is released first.
        if( bubbleSound != null ) {
            bubbleSound.release();
        }
        bubbleSound = MediaPlayer.create(getActivity(), R.raw.correct_0);

        // After half a second the targets fade in, each after a further 500 ms and over a longer
        // time (500, 750, 1000, 1250 ms). The bubble fades in over 500 ms, and only then is the
        // word played and input allowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                for( int i = 0; i < 4; i++ ) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(targets[i], "alpha", 0.0f, 1.0f);

                    anim.setDuration(500 + 250 * i);
                    anim.setStartDelay(500);
                    anim.start();
                }

                ObjectAnimator anim = ObjectAnimator.ofFloat(imgBubble, "alpha", 0.0f, 1.0f);
                anim.setDuration(500);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playSound();
                        touchBlock = false;
                    }
                });
                anim.start();
            }
        }, 500);
    }

    /**
     * Plays only when bubbleSound exists and is idle, so repeated presses do not overlap. The idle
     * player is replaced by a new one for the answer's word, lang_<scene>_<picture>.
     */
    public void playSound() {
        if( isActive ) {
            if( bubbleSound != null && !bubbleSound.isPlaying() ) {
                bubbleSound.release();
                bubbleSound = null;

                bubbleSound = MediaPlayer.create(getActivity(), resources.getIdentifier(lang + "_" + currentScene + "_" + currentCorrectChoice[currentCorrectPlace], "raw", MainActivity.thisPackageName));

                // MediaPlayer.create returns null when the resource cannot be loaded; playback is
                // skipped then, but the face still opens.
                if( bubbleSound != null ) {
                    bubbleSound.start();
                }

                imgBubble.setImageResource(resources.getIdentifier("face_open", "drawable", MainActivity.thisPackageName));

                // Closes the mouth after a second unless a correct pick has switched to the happy
                // face meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( !showingHappy ) {
                            imgBubble.setImageResource(resources.getIdentifier("face_closed", "drawable", MainActivity.thisPackageName));
                        }
                    }
                }, 1000);
            }
        }
    }

    public void blink() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.setBackgroundResource(resources.getIdentifier("background_" + currentScene, "drawable", MainActivity.thisPackageName));
            }
        }, 250);
    }

    /**
     * Returns true only when the bubble's centre lies strictly inside the answer's square. It also
     * gives feedback: the happy sound if so, the sad sound if the centre is on any other target,
     * and nothing over empty space.
     */
    public boolean inCorrectPlace(View objView) {

        boolean inPlace = false;
        boolean correctPlace = false;

        // Uses the centre rather than the corner, so a drop counts where the middle of the bubble
        // sits. getWidth() is the layout size and is not changed by the 0.8 scale.
        float newObjX = objView.getX() + (objView.getWidth() / 2);
        float newObjY = objView.getY() + (objView.getHeight() / 2);

        for( int i = 0; i < 4; i++ ) {
            if( newObjX > targets[i].getX() && newObjX < targets[i].getX() + side ) {
                if( newObjY > targets[i].getY() && newObjY < targets[i].getY() + side ) {
                    inPlace = true;
                    break;
                }
            }
        }

        if( (newObjX > targets[currentCorrectPlace].getX() && newObjX < targets[currentCorrectPlace].getX() + side) && (newObjY > targets[currentCorrectPlace].getY() && newObjY < targets[currentCorrectPlace].getY() + side) ) {
            correctPlace = true;
            // The answer is one of the four targets, so the first loop already flagged it as a
            // hit; clearing inPlace keeps the sad sound from playing as well.
            inPlace = false;
            playCorrectSound();
        }

        if( inPlace ) {
            playWrongSound();
        }

        if( correctPlace ) {
            return true;
        } else {
            return false;
        }
    }

    public void playCorrectSound() {
        // Shows the happy face and plays one of three cheer sounds chosen at random, releasing the
        // previous player first so players do not pile up.
        imgBubble.setImageResource(resources.getIdentifier("face_happy", "drawable", MainActivity.thisPackageName));

        if( correctSound != null ) {
            correctSound.release();
            correctSound = null;
        }

        correctSound = MediaPlayer.create(getActivity(), resources.getIdentifier("correct_" + rand.nextInt(3), "raw", MainActivity.thisPackageName));

        correctSound.setVolume(0.6f, 0.6f);

        if( !correctSound.isPlaying() ) {
            correctSound.start();
        }
    }

    public void playWrongSound() {
        // Same pattern as playCorrectSound(), with the sad face and one of three random wrong
        // sounds.
        imgBubble.setImageResource(resources.getIdentifier("face_sad", "drawable", MainActivity.thisPackageName));

        if( wrongSound != null ) {
            wrongSound.release();
            wrongSound = null;
        }

        wrongSound = MediaPlayer.create(getActivity(), resources.getIdentifier("wrong_" + rand.nextInt(3), "raw", MainActivity.thisPackageName));

        if( !wrongSound.isPlaying() ) {
            wrongSound.start();
        }
    }

    public void clickedWrong() {
        playWrongSound();

        // Pulses the bubble from 0.8 to 1.2 times its size over one second, then shows the closed
        // face again.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(imgBubble, "scaleX", 0.8f, 1.2f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(imgBubble, "scaleY", 0.8f, 1.2f);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(animScaleX).with(animScaleY);
        animSetXY.setDuration(1000);

        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchBlock = false;

                imgBubble.setImageResource(resources.getIdentifier("face_closed", "drawable", MainActivity.thisPackageName));
            }
        });

        animSetXY.start();

    }
    public void moveToBegining(View objView) {
        Log.e("DevLog", "moveToBeginning - FragmentGameTestPremium");

        // Blocks input until the bubble is back in the centre at full size and opacity.
        touchBlock = true;

        ObjectAnimator moveBackX = ObjectAnimator.ofFloat(objView, "x", objView.getX(), startX);
        ObjectAnimator moveBackY = ObjectAnimator.ofFloat(objView, "y", objView.getY(), startY);

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(objView, "scaleX", 0.8f, 1.0f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(objView, "scaleY", 0.8f, 1.0f);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(objView, "alpha", 0.75f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveBackX).with(moveBackY).with(animScaleX).with(animScaleY).with(animAlpha);

        animatorSet.setDuration(1000);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchBlock = false;

                imgBubble.setImageResource(resources.getIdentifier("face_closed", "drawable", MainActivity.thisPackageName));
            }
        });

        animatorSet.start();
    }

    public void moveToCorrectPlace(View objView) {
        Log.e("DevLog", "moveToCorrectPlace - FragmentGameTestPremium");

        // Sets showingHappy so the delayed close in playSound() does not reset the happy face, and
        // blocks input for the rest of the round.
        showingHappy = true;

        touchBlock = true;

        playCorrectSound();

        // Replays the word 1.5 s later, after the cheer, unless the fragment has paused by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( isActive ) {
                    if( bubbleSound != null ) {
                        bubbleSound.start();
                    }
                }
            }
        }, 1500);

        ObjectAnimator animX = ObjectAnimator.ofFloat(objView, "x", objView.getX(), targets[currentCorrectPlace].getX());
        ObjectAnimator animY = ObjectAnimator.ofFloat(objView, "y", objView.getY(), targets[currentCorrectPlace].getY());

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(objView, "scaleX", 0.8f, 0.95f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(objView, "scaleY", 0.8f, 0.95f);

        // The bubble fades while it flies. Then, after 1.5 s, the correct target moves to the
        // start, grows and fades. Its end callback starts the next round, also while the fragment
        // is only paused, but not once a stop has freed it: the resume sets up a round then.
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(objView, "alpha", 0.75f, 0.0f);
        animAlpha.setInterpolator(new AccelerateInterpolator(3));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animX).with(animY).with(animScaleX).with(animScaleY).with(animAlpha);

        animatorSet.setDuration(1000);
        animatorSet.start();

        // The three wrong targets spin once and shrink to nothing over one second.
        for( int i = 0; i < 4; i++ ) {
            if( i != currentCorrectPlace ) {
                ObjectAnimator animWrongItemScaleX = ObjectAnimator.ofFloat(targets[i], "scaleX", 0.95f, 0.0f);
                ObjectAnimator animWrongItemScaleY = ObjectAnimator.ofFloat(targets[i], "scaleY", 0.95f, 0.0f);
                ObjectAnimator animWrongItemRotation = ObjectAnimator.ofFloat(targets[i], "rotation", 0.0f, 360.0f);

                AnimatorSet animatorWrongSet = new AnimatorSet();
                animatorWrongSet.play(animWrongItemScaleX).with(animWrongItemScaleY).with(animWrongItemRotation);
                animatorWrongSet.setDuration(1000);
                animatorWrongSet.start();
            }
        }

        // After 1.5 s the answer's picture slides to the bubble's start point, grows to 1.8 times
        // its size and fades over 2.5 s, so the next round begins about 4 s after the pick.
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(targets[currentCorrectPlace], "x", targets[currentCorrectPlace].getX(), startX);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(targets[currentCorrectPlace], "y", targets[currentCorrectPlace].getY(), startY);

        ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(targets[currentCorrectPlace], "scaleX", 0.95f, 1.8f);
        ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(targets[currentCorrectPlace], "scaleY", 0.95f, 1.8f);

        ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(targets[currentCorrectPlace], "alpha", 1.0f, 0.0f);
        animAlpha2.setInterpolator(new AccelerateInterpolator(6));

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(animX2).with(animY2).with(animScaleX2).with(animScaleY2).with(animAlpha2);
        animatorSet2.setStartDelay(1500);
        animatorSet2.setDuration(2500);

        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showingHappy = false;

                if( resInitialized ) {
                    setup();
                }
            }
        });

        animatorSet2.start();

    }
}
