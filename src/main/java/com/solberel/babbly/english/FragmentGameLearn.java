/*
 * Runs a tap-to-learn word game: five bubbles, each covering a picture from a randomly chosen
 * scene, swing and drift over that scene's background. Tapping a bubble plays a sound, flies it to
 * the centre, enlarges it, fades its bubble overlay and shows the scene's word with a replay icon.
 * A second tap, allowed 2500 ms later, fades the bubble out. After five such dismissals setup
 * picks a new scene. Views are built once in initialize; initResources and setup fill them with
 * drawables, and onStop and freeResources empty them again.
 */
package com.solberel.babbly.english;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class FragmentGameLearn extends Fragment {

    RelativeLayout topLayout;
    Resources resources;
    Random rand;
    /**
     * True from initResources until freeResources; secondBubbleClicked reads it so that a stopped
     * fragment does not start a new scene on its own.
     */
    boolean resInitialized = false;
    /**
     * The first resume runs initialize, which already calls initResources, so only later resumes
     * call initResources directly.
     */
    boolean firstRun = true;

    View.OnTouchListener imgClicked;
    View.OnTouchListener playTouchListener;
    View.OnTouchListener secondBubbleTouchListener;
    /**
     * Index i of each array belongs to bubble i; the layout's tag holds that same index for the
     * touch handlers.
     */
    RelativeLayout[] imgLayout = new RelativeLayout[5];
    ImageView[] imgImage = new ImageView[5];
    ImageView[] imgBubble = new ImageView[5];
    /**
     * Drift animators from setup, replaced by the short centring moves when a bubble is tapped;
     * setup cancels whatever is stored here before starting new ones.
     */
    ObjectAnimator[] moveX = new ObjectAnimator[5];
    ObjectAnimator[] moveY = new ObjectAnimator[5];
    ObjectAnimator[] rotation = new ObjectAnimator[5];
    /**
     * At most one player at a time; it is released before a new one is created and again in
     * freeResources.
     */
    MediaPlayer currentMedia;
    ImageView playIcon;

    LinearLayout wordLayout;
    TextView wordText;

    /**
     * side is the edge of each square bubble; offsetX and offsetY place the five-bubble grid.
     */
    int currentScene, screenWidth, screenHeight, side, offsetY, offsetX;
    /**
     * Set by the first tap and cleared 1000 ms after the dismissal, so only one bubble can be open
     * at a time.
     */
    boolean clickBlock;

    RelativeLayout currentBubble;

    /**
     * Counts dismissed bubbles in the current scene; reaching 5 starts the next scene.
     */
    int clickCounter;

    int setupCounter = 0;


//////////////////////////////////////////////////////////////////////////////////////////////////
///// Override Methods
//////////////////////////////////////////////////////////////////////////////////////////////////

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.empty_layout, container, false);

        topLayout = rootView.findViewById(R.id.emptyLayoutTop);

        return rootView;
    }

    /**
     * Set on pause and cleared on stop, so a pause followed directly by a resume leaves the scene
     * exactly as it was.
     */
    boolean backFromPause = false;

    public void onResume() {

        super.onResume();

        // Reached on the first resume and after any stop, since onStop clears the flag.
        if(!backFromPause) {

            if (!wasInitialized) {
                initialize();
                wasInitialized = true;
            }
            // After a stop the drawables were freed, so a fresh scene is set up.
            if (!firstRun)
                initResources();
            firstRun = false;

            backFromPause = false;
        }
    }

    public void onPause(){
        super.onPause();
        backFromPause = true;
    }

    public void onStop() {
        super.onStop();
        // Frees drawables only if a scene is loaded, so two stops in a row do not free twice.
        if(resInitialized)
            freeResources();
        backFromPause = false;
    }

    /**
     * The endless swing and drift animators would otherwise keep running after the fragment is
     * gone, and keep its bubbles with them.
     */
    public void onDestroy() {
        super.onDestroy();
        for(int i = 0; i < 5; i++) {
            if(rotation[i] != null)
                rotation[i].cancel();
            if(moveX[i] != null)
                moveX[i].cancel();
            if(moveY[i] != null)
                moveY[i].cancel();
        }
    }


//////////////////////////////////////////////////////////////////////////////////////////////////
///// Own Methods
//////////////////////////////////////////////////////////////////////////////////////////////////

    public void initResources() {
        // Set before setup so that the dismissal callback sees the scene as live.
        resInitialized = true;
        setup();
    }

    public void freeResources(){

        // The views stay in the layout but lose their images and background; a later initResources
        // fills them again through setup.
        for(int i = 0; i < 5; i++) {
            if(currentMedia != null) {
                currentMedia.release();
                currentMedia = null;
            }

            imgImage[i].setImageDrawable(null);
            imgBubble[i].setImageDrawable(null);
            topLayout.setBackgroundDrawable(null);
            wordLayout.setVisibility(View.GONE);
        }
        resInitialized = false;
    }

    /**
     * Guards initialize, because it adds the bubble and word views to topLayout and must not add
     * them twice.
     */
    boolean wasInitialized = false;

    public void initialize() {

        final Activity activity = getActivity();
        rand = new Random();
        resources = getResources();

        if(resources != null) {

            // Falls back to 500 px when MainActivity has no positive size.
            screenWidth = MainActivity.screenWidth > 0 ? MainActivity.screenWidth : 500;
            screenHeight = MainActivity.screenHeight > 0 ? MainActivity.screenHeight : 500;

            imgClicked = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the touch-down counts, and it is consumed; other actions return false.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        bubbleClicked(view);
                        return true;
                    }
                    return false;
                }
            };

            secondBubbleTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        secondBubbleClicked(view);
                        return true;
                    }
                    return false;
                }
            };

            // Two bubble rows fill the height, and three columns are centred across the width. For
            // example, 1920 x 1080 gives side 540 and offsetX (1920 - 1620) / 2 = 150.
            side = screenHeight/2;
            offsetY = 0;
            offsetX = (screenWidth - side*3)/2;

            // One LayoutParams object sized side x side is shared by all five bubble layouts;
            // paramsB makes the image and the overlay fill their bubble.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side, side);
            RelativeLayout.LayoutParams paramsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            clickCounter = 0;
            for(int i = 0; i < 5; i++) {

                imgLayout[i] = new RelativeLayout(activity);
                imgLayout[i].setLayoutParams(params);
                // bubbleClicked reads this tag back as the array index.
                imgLayout[i].setTag(i);
                // Kept hidden until the delayed part of setup has loaded images and placed the
                // bubble.
                imgLayout[i].setVisibility(View.INVISIBLE);
                topLayout.addView(imgLayout[i]);

                imgImage[i] = new ImageView(activity);
                imgImage[i].setLayoutParams(paramsB);
                imgImage[i].setContentDescription("Bubble number "+ i);
                imgLayout[i].addView(imgImage[i]);

                // Added after the picture, so the bubble overlay draws on top of it until
                // bubbleClicked fades it out.
                imgBubble[i] = new ImageView(activity);
                imgBubble[i].setLayoutParams(paramsB);
                imgLayout[i].addView(imgBubble[i]);

                ObjectAnimator rotationAnimator = rotation[i] = ObjectAnimator.ofFloat(imgLayout[i], "rotation",0,15);
                // Each bubble gets its own swing period between 3000 and 9999 ms, so the bubbles
                // do not rock in step. onDestroy cancels these animators.
                rotationAnimator.setDuration(rand.nextInt(7000)+3000);
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                rotationAnimator.start();
            }

            playTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        // A tap while the sound is still playing does nothing, so playback never
                        // restarts midway.
                        if (currentMedia != null && !currentMedia.isPlaying()) {
                            currentMedia.start();

                            // Pulses the icon to 1.15 times its size and back, 250 ms each way, on
                            // both axes.
                            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(playIcon, "scaleX", 1, 1.15f);
                            sizeAnimator.setDuration(250);
                            sizeAnimator.setRepeatCount(1);
                            sizeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                            sizeAnimator.start();

                            sizeAnimator = ObjectAnimator.ofFloat(playIcon, "scaleY", 1, 1.15f);
                            sizeAnimator.setDuration(250);
                            sizeAnimator.setRepeatCount(1);
                            sizeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                            sizeAnimator.start();
                        }

                        return true;
                    }
                    return false;
                }
            };

            // The word bar sits at the bottom centre and holds the word text followed by the play
            // icon.
            RelativeLayout.LayoutParams paramsW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsW.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsW.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsW.setMargins(0,0,0,0);

            wordLayout = new LinearLayout(activity);
            wordLayout.setLayoutParams(paramsW);
            wordLayout.setPadding(10,10,10,10);
            wordLayout.setOrientation(LinearLayout.HORIZONTAL);
            wordLayout.setBackgroundResource(R.drawable.trans);
            topLayout.addView(wordLayout);

            wordText = new TextView(activity);
            wordText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            wordText.setTextSize(60);
            wordText.setTextColor(Color.WHITE);
            wordText.setGravity(Gravity.CENTER);
            wordLayout.addView(wordText);

            playIcon = new ImageView(activity);
            playIcon.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            playIcon.setImageResource(R.drawable.icon_play);

            wordLayout.addView(playIcon);

            playIcon.setOnTouchListener(playTouchListener);

            // Loads the first scene straight away; onResume skips its own call on this first run.
            initResources();
        }
    }

    public void setup() {
        Log.e("DevLog","setup - FragmentGameLearn");
        // Scene numbers 0 to 19 select the background_, image_ and en_ resources by name.
        currentScene = rand.nextInt(20);
        clickBlock = false;
        clickCounter = 0;

        topLayout.setBackgroundDrawable(null);
        // Fades the whole layout, bubbles included, to transparent over 250 ms.
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(topLayout, "alpha",1 , 0);
        backgroundAnimator.setDuration(250);
        backgroundAnimator.start();

        wordLayout.setAlpha(0);
        wordLayout.setVisibility(View.GONE);

        // The 250 ms delay matches the fade-out, so the swap happens while the layout is
        // invisible. A Handler created on this thread runs the code back on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < 5; i++)
                    imgBubble[i].setImageResource(resources.getIdentifier("bubble_" + i, "drawable", MainActivity.thisPackageName));

                topLayout.setBackgroundResource(resources.getIdentifier("background_"+ currentScene, "drawable", MainActivity.thisPackageName));

                ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(topLayout, "alpha", 0, 1);
                backgroundAnimator.setDuration(500);
                backgroundAnimator.start();

                // The bubbles form a five-point pattern: three corners and one centre. With side
                // 540 and offsetX 150, bubble 2 sits at (690, 270) and bubble 4 at (1230, 540).
                imgLayout[0].setX(offsetX);
                imgLayout[0].setY(offsetY);

                imgLayout[1].setX(offsetX + side*2);
                imgLayout[1].setY(offsetY);

                imgLayout[2].setX(offsetX + side);
                imgLayout[2].setY(offsetY + side/2);

                imgLayout[3].setX(offsetX);
                imgLayout[3].setY(offsetY + side);

                imgLayout[4].setX(offsetX + side*2);
                imgLayout[4].setY(offsetY + side);

                // The old drift and centring animators would otherwise keep moving the bubbles
                // against the new positions.
                for(int i = 0; i < 5; i++) {
                    if(moveX[i] != null)
                        moveX[i].cancel();
                    if(moveY[i] != null)
                        moveY[i].cancel();

                    imgImage[i].setImageDrawable(null);
                    imgBubble[i].setAlpha(1.0f);
                    imgImage[i].setAlpha(1.0f);
                    imgImage[i].setImageResource(resources.getIdentifier("image_"+ currentScene+ "_"+ i, "drawable", MainActivity.thisPackageName));

                    // Undoes what the previous scene's tap and dismissal left behind: the full
                    // alpha or zero alpha, the 1.8 scale and the removed or swapped listener.
                    imgLayout[i].setAlpha(0.9f);
                    imgLayout[i].setScaleX(1.0f);
                    imgLayout[i].setScaleY(1.0f);
                    imgLayout[i].setOnTouchListener(imgClicked);
                    imgLayout[i].setVisibility(View.VISIBLE);

                    // Each bubble drifts between its grid spot and a random point that keeps it on
                    // screen, taking 6000 to 9999 ms each way. nextInt needs screenWidth - side
                    // and screenHeight - side to be positive.
                    moveX[i] = ObjectAnimator.ofFloat(imgLayout[i], "x",imgLayout[i].getX(), rand.nextInt(screenWidth - side));
                    moveX[i].setDuration(rand.nextInt(4000)+6000);
                    moveX[i].setRepeatCount(ObjectAnimator.INFINITE);
                    moveX[i].setRepeatMode(ObjectAnimator.REVERSE);
                    moveX[i].start();

                    moveY[i] = ObjectAnimator.ofFloat(imgLayout[i], "y",imgLayout[i].getY(), rand.nextInt(screenHeight - side));
                    moveY[i].setDuration(rand.nextInt(4000)+6000);
                    moveY[i].setRepeatCount(ObjectAnimator.INFINITE);
                    moveY[i].setRepeatMode(ObjectAnimator.REVERSE);
                    moveY[i].start();
                }
            }
        }, 250);
    }

    public void bubbleClicked(View view) {
        Log.e("DevLog","bubbleClicked - FragmentGameLearn");
        // Taps that arrive while another bubble is open are ignored.
        if(!clickBlock) {

            currentBubble = (RelativeLayout) view;
            clickBlock = true;
            // The tag was set to the array index in initialize.
            final int tag = (int) view.getTag();

            wordLayout.setVisibility(View.VISIBLE);

            // Restores the play listener that the previous dismissal removed.
            playIcon.setOnTouchListener(playTouchListener);

            // Releases the previous word's player before creating the next.
            if(currentMedia != null) {
                currentMedia.release();
                currentMedia = null;
            }

            currentMedia = MediaPlayer.create(getActivity(), resources.getIdentifier("en_"+currentScene+"_"+tag, "raw" , MainActivity.thisPackageName));
            // MediaPlayer.create returns null when the player cannot be created, so play only when
            // it succeeded.
            if(currentMedia != null)
                currentMedia.start();

            // Raises the tapped bubble above the others so that its enlarged form covers them.
            imgLayout[tag].bringToFront();
            topLayout.invalidate();

            // Stops the drift so that the centring moves are the only animators driving x and y.
            moveX[tag].cancel();
            moveY[tag].cancel();

            ObjectAnimator imgAlpha = ObjectAnimator.ofFloat(imgLayout[tag], "alpha", 0.9f, 1);
            imgAlpha.setDuration(250);
            imgAlpha.start();

            // Centres the bubble's unscaled square. With 1920 x 1080 and side 540 it moves to
            // (690, 270).
            moveX[tag] = ObjectAnimator.ofFloat(imgLayout[tag], "x",imgLayout[tag].getX(), screenWidth/2 - side/2);
            moveX[tag].setDuration(500);
            moveX[tag].start();

            moveY[tag] = ObjectAnimator.ofFloat(imgLayout[tag], "y",imgLayout[tag].getY(), screenHeight/2 - side/2);
            moveY[tag].setDuration(500);
            moveY[tag].start();

            // Grows the bubble to 1.8 times its size over 2500 ms, the same delay before the
            // second tap is allowed.
            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(imgLayout[tag], "scaleX", imgLayout[tag].getScaleX(), 1.8f);
            sizeAnimator.setDuration(2500);
            sizeAnimator.start();

            sizeAnimator = ObjectAnimator.ofFloat(imgLayout[tag], "scaleY", imgLayout[tag].getScaleY(), 1.8f);
            sizeAnimator.setDuration(2500);
            sizeAnimator.start();

            // Fading only the overlay reveals the picture underneath.
            ObjectAnimator bubbleAlpha = ObjectAnimator.ofFloat(imgBubble[tag], "alpha", 1, 0);
            bubbleAlpha.setDuration(250);
            bubbleAlpha.start();

            // Raised after the bubble, so the word bar stays above the enlarged bubble.
            wordLayout.bringToFront();

            // The word comes from the string resource named like the sound, en_<scene>_<index>,
            // and is shown in upper case.
            wordText.setText(getResources().getString(resources.getIdentifier("en_" + currentScene + "_" + tag, "string", MainActivity.thisPackageName)).toUpperCase());

            ObjectAnimator textAlpha = ObjectAnimator.ofFloat(wordLayout, "alpha", 0, 1);
            textAlpha.setDuration(1500);
            textAlpha.start();

            // after the zoom finishes, a second tap on the bubble dismisses it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentBubble.setOnTouchListener(secondBubbleTouchListener);
                }
            }, 2500);
        }
    }

    public void secondBubbleClicked(View view){
        Log.e("DevLog","secondBubbleClicked - FragmentGameLearn");
        // The faded bubble stays visible with zero alpha, so its listener is removed to keep it
        // from being dismissed again in this scene.
        view.setOnTouchListener(null);
        ObjectAnimator bubbleAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        bubbleAlpha.setDuration(1000);
        bubbleAlpha.start();

        // Replay is off until the next bubble is tapped.
        playIcon.setOnTouchListener(null);

        ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(wordLayout, "alpha", 1, 0);
        layoutAlpha.setDuration(750);
        layoutAlpha.start();

        // Waits for the 1000 ms bubble fade before unblocking taps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBlock = false;
                clickCounter++;

                // Each bubble can be dismissed only once per scene, so five dismissals mean every
                // bubble has been seen. A new scene then starts, unless the fragment was stopped
                // meanwhile: the resume sets it up then.
                if(clickCounter == 5 && resInitialized) {
                    clickCounter = 0;
                    setupCounter++;

                    setup();
                }
            }
        }, 1000);
    }
}
