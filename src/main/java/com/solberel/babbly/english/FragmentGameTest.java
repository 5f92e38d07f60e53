/*
 * Runs a word-matching round on screen. Five image bubbles are laid across the top and swing back
 * and forth. They then bounce up and down, while a bar drops in showing a word and plays its
 * sound. Touching the bubble whose index equals correct centres and enlarges it, then starts a new
 * round after 1500 ms; a wrong bubble fades and spins away. The lifecycle callbacks decide whether
 * views are built (initialize, once), a round is set up (initResources to setup) or media is freed
 * (freeResources). Shared flags isON and clickBlock gate the delayed Handler steps and the
 * touches.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class FragmentGameTest extends Fragment
{
	/**
	 * True from initResources until freeResources; onStop checks it so freeing happens only after
	 * a round was set up.
	 */
	boolean resInitialized = false;
	/**
	 * Lets the first onResume skip initResources, because initialize already calls it; later
	 * resumes after a stop start a fresh round.
	 */
	boolean firstRun = true;
	
	/**
	 * clickBlock is set on the first accepted touch and cleared when setup drops the bubbles or
	 * 750 ms after a wrong pick; isON is true between onResume and onPause and every delayed
	 * runnable checks it.
	 */
	boolean clickBlock, isON;
	
	/**
	 * Fixed at 5 before the arrays below are sized from it; setup picks correct below it.
	 */
	int bubbleCount = 5;
	/**
	 * correct is 0 to bubbleCount-1; currentScene is 0 to 19 and, with correct, builds the
	 * resource names en_scene_correct, image_scene_i and background_scene.
	 */
	int correct, currentScene;
	int bottomSpace;
	
	/**
	 * side is the square size of each bubble, screenWidth/bubbleCount: a 1080 px wide screen gives
	 * 216 px bubbles and topSpace 21.
	 */
	int side, topSpace;
	int screenWidth, screenHeight;
	Resources resources;
	
	Random rand;
	
	RelativeLayout topLayout;
	LinearLayout wordLayout;
	
	TextView wordText;
	ImageView[] imgImage = new ImageView[bubbleCount];
	ImageView playIcon;
	
	ObjectAnimator[] moveX = new ObjectAnimator[bubbleCount];
	ObjectAnimator[] moveY = new ObjectAnimator[bubbleCount];
	ObjectAnimator[] rotate = new ObjectAnimator[bubbleCount];
	
	/**
	 * One listener shared by all bubbles; a wrong pick removes it from that bubble and setup puts
	 * it back.
	 */
	View.OnTouchListener imgClicked;
	View.OnTouchListener playTouchListener;
	
	/**
	 * Each player is released before it is replaced; currentSound holds the word clip that the
	 * play icon replays.
	 */
	MediaPlayer currentSound, correctSound, wrongSound;
	
	/**
	 * backFromPause is set in onPause and cleared in onStop, so a pause without a stop resumes
	 * without running setup again. A step of the round that is skipped while paused clears it
	 * too, so that the resume sets up a new round.
	 */
	boolean wasInitialized = false, backFromPause = false;

	/**
	 * Only supplies the container topLayout; every game view is added to it in code by initialize.
	 */
	public View onCreateView (LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("DevLog", "onCreateView - FragmentGameTest");
		
		View result = inflater.inflate(R.layout.empty_layout, group, false);
		
		topLayout = result.findViewById(R.id.emptyLayoutTop);

        return result;
	}
	
	public void onResume ()
	{
		super.onResume();
		isON = true;
		
		// When a pause was not followed by a stop, views and the running round are still intact,
		// so nothing is rebuilt.
		if (! backFromPause)
		{
			Log.e("DevLog", "onResume - FragmentGameTest");
			
			// initialize adds views to topLayout, so running it again would stack a second set of
			// bubbles.
			if (! wasInitialized)
				initialize();
			wasInitialized = true;
			
			if (! firstRun)
				initResources();
			
			firstRun = false;
		}
	}
	
	public void onPause ()
	{
		super.onPause();
		Log.e("DevLog", "onPause - FragmentGameTest");
		// Clearing isON makes pending runnables skip their step.
		backFromPause = true;
		isON = false;
	}
	
	public void onStop ()
	{
		super.onStop();
		Log.e("DevLog", "onStop - FragmentGameTest");
		
		if (resInitialized)
			freeResources();
		
		backFromPause = false;
	}
	
	/**
	 * The endless swings and falls would otherwise keep running after the fragment is gone, and
	 * keep its bubbles with them.
	 */
	public void onDestroy ()
	{
		super.onDestroy();
		
		// Only the endless animators are cancelled; moveX runs are short and end by themselves.
		for (int i = 0; i < bubbleCount; i++)
		{
			if (rotate[i] != null)
				rotate[i].cancel();
			if (moveY[i] != null)
				moveY[i].cancel();
		}
	}
	
	public void initResources ()
	{
		Log.e("DevLog", "initResources - FragmentGameTest");
		
		// Set before setup so a stop during the round's delayed steps still frees resources.
		resInitialized = true;
		
		setup();
	}
	
	/**
	 * Releases the players, clears the images and background and hides the word bar; the media
	 * calls repeat on each pass but only the image index differs.
	 */
	public void freeResources ()
	{
		Log.e("DevLog", "freeResources - FragmentGameTest");
		
		for (int i = 0; i < bubbleCount; i++)
		{
			if (currentSound != null)
				currentSound.release();
			if (correctSound != null)
				correctSound.release();
			if (wrongSound != null)
				wrongSound.release();
			
			imgImage[i].setImageDrawable(null);
			topLayout.setBackgroundDrawable(null);
			wordLayout.setVisibility(ImageView.INVISIBLE);
		}
		
		resInitialized = false;
	}
	
	public void initialize ()
	{
		Log.e("DevLog", "initialize - FragmentGameTest");
		
		// Context for every view created below.
		Activity activity = getActivity();
		rand = new Random();
		resources = getResources();
		// All sizes and positions below derive from these two values.
		screenWidth = MainActivity.screenWidth;
	    screenHeight = MainActivity.screenHeight;
		
		imgClicked = new View.OnTouchListener()
		{
            public boolean onTouch(View v, MotionEvent event)
             {
                // Only the down event makes a pick; returning true consumes it.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	bubbleClicked(v);
                    return true;
                }
                return false;
            }
		};
		
        // setup places bubble i at x = side*i, so the bubbles fill the width exactly.
        side = screenWidth/bubbleCount;
        topSpace = side/10;
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side, side);
		
		// Creation Loop START
	    // =====================
		for (int i = 0; i < bubbleCount; i++)
		{
			// Bubbles
			imgImage[i] = new ImageView(activity);
			// bubbleClicked reads this index back and compares it with correct.
			imgImage[i].setTag(i);
			//end Bubbles
			
		    imgImage[i].setVisibility(ImageView.INVISIBLE);
		    imgImage[i].setLayoutParams(params);
		    topLayout.addView(imgImage[i]);
		    
		    // Bubble rotation start
		    ObjectAnimator rotate = this.rotate[i] = ObjectAnimator.ofFloat(imgImage[i], "rotation", 0f, 30f);
		    // Swing period is random, 3000 to 7999 ms, so the bubbles rock 0 to 30 degrees out of
		    // step, forever.
		    rotate.setDuration(rand.nextInt(5000) + 3000);
		    rotate.setRepeatCount(ObjectAnimator.INFINITE);
	        rotate.setRepeatMode(ObjectAnimator.REVERSE);
		    rotate.start();
		}
	    // =====================
		// END Creation Loop
	    
	    /*********************************** SETTING UP THE LAYOUT ***********************************/
	    
	    // Correct Word Textview
	    RelativeLayout.LayoutParams wordParams =new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    wordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    wordParams.setMargins(0, 25, 0, 0);
	    
	    wordLayout = new LinearLayout(activity);
	    wordLayout.setLayoutParams(wordParams);
	    wordLayout.setPadding(50, 10, 10, 10);
	    wordLayout.setOrientation(LinearLayout.HORIZONTAL);
	    wordLayout.setBackgroundResource(R.drawable.trans);
	    wordLayout.setVisibility(ImageView.INVISIBLE);
	    // Parks the word bar above the screen; setup bounces it down and performCorrectAction
	    // sends it back here.
	    wordLayout.setY(-screenHeight/3);
	    topLayout.addView(wordLayout);
	    
	    wordText = new TextView(activity);
		wordText.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    wordText.setTextSize(55f);
	    wordText.setTextColor(Color.WHITE);
	    wordText.setGravity(Gravity.CENTER);
	    wordLayout.addView(wordText);
	    
	    // Play Icon ImageView
	    playIcon = new ImageView(activity);
	    // Zero width with weight 1 lets the icon take the bar's space left after the text.
	    playIcon.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	    playIcon.setImageResource(R.drawable.icon_play);
	    wordLayout.addView(playIcon);
	    
	    playIcon.setOnTouchListener(
	    		playTouchListener = new View.OnTouchListener()
	    		{
		    		public boolean onTouch (View v, MotionEvent event)
		    		{
		    			if (event.getAction() == MotionEvent.ACTION_DOWN)
		    			{
		    				// Replays only when idle; the pulse is 1 to 1.15 scale and back, 250
		    				// ms each way.
		    				if (currentSound != null && ! currentSound.isPlaying())
		    				{
		    					currentSound.start();
		    					ObjectAnimator playAnimX = ObjectAnimator.ofFloat(playIcon, "scaleX", 1f, 1.15f);
		    				    playAnimX.setDuration(250);
		    				    playAnimX.setRepeatCount(1);
		    				    playAnimX.setRepeatMode(ObjectAnimator.REVERSE);
		    					playAnimX.start();
		    					
		    					ObjectAnimator playAnimY = ObjectAnimator.ofFloat(playIcon, "scaleY", 1f, 1.15f);
		    				    playAnimY.setDuration(250);
		    				    playAnimY.setRepeatCount(1);
		    				    playAnimY.setRepeatMode(ObjectAnimator.REVERSE);
		    					playAnimY.start();
		    				}
		    				return true;
		    			}
		    			return false;
		    		}
	    		}
	    );
	    
	    // No matter what, let's start the game!!!
	    initResources();
	}
	
	/**
	 * After a 250 ms fade to black, the second posted step runs first at 250 ms, loading images
	 * and dropping bubbles; the word step follows at 500 ms.
	 */
	public void setup ()
	{
		Log.e("DevLog", "setup - FragmentGameTest");
		
		// Choose the scene
		currentScene = rand.nextInt(20); // 0 - 19
		
		/***Clear the scene related background**/
	    topLayout.setBackgroundDrawable(null);
		
		// The 250 ms fade matches the delay before the new background fades back in.
		ObjectAnimator goBlack = ObjectAnimator.ofFloat(topLayout, "alpha", 1f, 0f);
	    goBlack.setDuration(250);
	    goBlack.start();

		// Choose the correct answer
		correct = rand.nextInt(bubbleCount); // 0 - 4
		
		// Play sound, animate textview
		new Handler().postDelayed(new Runnable()
		{
			public void run ()
			{
				if (isON)
				{
					playCurrentSound();
					wordLayout.setVisibility(ImageView.VISIBLE);
					// Text comes from string en_scene_correct, upper-cased; scene 7 with correct 2
					// reads en_7_2, the same name playCurrentSound uses for audio.
					wordText.setText(getResources().getString(resources.getIdentifier("en_" + currentScene + "_" + correct, "string", MainActivity.thisPackageName)).toUpperCase());
					
					// Bounces from wherever the bar is, off screen at first, down to topSpace +
					// 25.
					ObjectAnimator move = ObjectAnimator.ofFloat(wordLayout, "y", wordLayout.getY(), topSpace + 25);
					move.setDuration(1500);
					move.setInterpolator(new BounceInterpolator());
				    move.start();
				}
				else
					backFromPause = false;
			}
		}, 500);
		
		new Handler().postDelayed(new Runnable()
		{
			public void run ()
			{
				if (isON)
				{
					// Load correct assets
					for (int i = 0; i < bubbleCount; i++)
					{
						// Bubble i shows image_scene_i, so only the bubble at index correct
						// matches the word's name.
						imgImage[i].setImageResource(resources.getIdentifier("image_" + currentScene + "_" + i, "drawable", MainActivity.thisPackageName));
					}
				
					// Load background
					topLayout.setBackgroundResource(resources.getIdentifier("background_" + currentScene, "drawable", MainActivity.thisPackageName));
					
					ObjectAnimator goBack = ObjectAnimator.ofFloat(topLayout, "alpha", 0f, 1f);
					goBack.setDuration(500);
					goBack.start();
				    	
				    for (int i = 0; i < bubbleCount; i++)
				    {
				    	// Stops the previous round's animators, the winner's moveX and moveY, so
				    	// they do not override the resets below.
				    	if (moveX[i] != null)
				    		moveX[i].cancel();
				    	if (moveY[i] != null)
				    		moveY[i].cancel();
						
				    	// Undoes earlier growth, fading or shrinking and restores the listener a
				    	// wrong pick removed.
				    	imgImage[i].setX(side*i);
				    	imgImage[i].setY(-side);
				    	imgImage[i].setAlpha(1f);
				    	imgImage[i].setScaleX(1f);
				    	imgImage[i].setScaleY(1f);
				    	imgImage[i].setOnTouchListener(imgClicked);
				    	imgImage[i].setVisibility(ImageView.VISIBLE);
				    	
				    	// Bubble move start
				    	
				    	moveY[i] = ObjectAnimator.ofFloat(imgImage[i], "y", topSpace, screenHeight - (side + bottomSpace));
				    	// Each bubble bounces from topSpace down to screenHeight - (side +
				    	// bottomSpace) and back over 2000 to 4999 ms; with height 1920, side 216
				    	// and bottomSpace 0 it lands at 1704.
				    	moveY[i].setDuration(rand.nextInt(3000) + 2000);
				    	moveY[i].setInterpolator(new BounceInterpolator());
				    	moveY[i].setRepeatCount(ObjectAnimator.INFINITE);
				    	moveY[i].setRepeatMode(ObjectAnimator.REVERSE);
					    moveY[i].start();
				    }
				    
				    // Picks are accepted only once the bubbles are placed.
				    clickBlock = false;
				}
				else
					backFromPause = false;
			}
		}, 250);
	}
	
	
	public void bubbleClicked (View thisBubble)
	{
		Log.e("DevLog", "bubbleClicked - FragmentGameTest");
		
        int index = (Integer) thisBubble.getTag();
		
		if (! clickBlock)
		{
			// Set before branching so touches during the reaction animations are ignored.
			clickBlock = true;
			
			if (index == correct)
				performCorrectAction(index);
			else
				performWrongAction(thisBubble);
		}
	}
	
	public void playCurrentSound ()
	{
		Log.e("DevLog", "playCurrentSound - FragmentGameTest");
		
		if (currentSound != null)
		{
			// The old player is released before a new one is created.
			currentSound.release();
			currentSound = null;
		}
		int soundID = resources.getIdentifier("en_" + currentScene + "_" + correct, "raw", MainActivity.thisPackageName);
		
		// getIdentifier returns 0 when no raw resource has that name, so the correct_0 clip plays
		// instead.
		if (soundID > 0)
		  currentSound = MediaPlayer.create(getActivity(), soundID);
		else
		  currentSound = MediaPlayer.create(getActivity(), R.raw.correct_0);
			  
		// Creation may fail and return null
		if (currentSound != null)
		{
			try
			{
				if (! currentSound.isPlaying())
					currentSound.start();
			}
			catch (IllegalStateException e)
			{
				Log.e("DevLog", "an error after all");
			}
		}
	}
	
	public void performCorrectAction (int index)
	{
		Log.e("DevLog", "performCorrectAction - FragmentGameTest");
		
		if (moveX[index] != null)
    		moveX[index].cancel();
    	if (moveY[index] != null)
    		moveY[index].cancel();
		
		imgImage[index].bringToFront();
		wordLayout.bringToFront();
		
		// Centres the bubble: 1080/2 - 216/2 = 432.
		moveX[index] = ObjectAnimator.ofFloat(imgImage[index], "x", imgImage[index].getX(), ((screenWidth/2) - (side/2)));
		moveX[index].setDuration(500);
		moveX[index].start();
		
		// Centre of the height above bottomSpace, less half a bubble.
		moveY[index] = ObjectAnimator.ofFloat(imgImage[index], "y", imgImage[index].getY(), (((screenHeight-bottomSpace)/2) - (side/2)));
		moveY[index].setDuration(500);
		moveY[index].start();
		
		// Grows to 2.5 times over 1500 ms, the same delay after which setup resets scale to 1.
		ObjectAnimator goBigX = ObjectAnimator.ofFloat(imgImage[index], "scaleX", imgImage[index].getScaleX(), 2.5f);
    	goBigX.setDuration(1500);
	    goBigX.start();
	    
	    ObjectAnimator goBigY = ObjectAnimator.ofFloat(imgImage[index], "scaleY", imgImage[index].getScaleY(), 2.5f);
    	goBigY.setDuration(1500);
	    goBigY.start();
	    
	    // Waits 500 ms, then lifts the bar back to its parked spot so the next setup can bounce it
	    // in again.
	    ObjectAnimator wordAnim = ObjectAnimator.ofFloat(wordLayout, "y", wordLayout.getY(), -screenHeight/3);
		wordAnim.setDuration(500);
		wordAnim.setStartDelay(500);
	    wordAnim.start();
    
	    if (correctSound != null)
	    {
	    	correctSound.release();
	    	correctSound = null;
	    }
	    
	    // Picks one of correct_0, correct_1 or correct_2 at random.
	    correctSound = MediaPlayer.create(getActivity(), resources.getIdentifier("correct_" + (rand.nextInt(3)), "raw", MainActivity.thisPackageName));
	    
	    if (correctSound != null)
	    {
	    	correctSound.setVolume(0.6f, 0.6f);
	    	correctSound.start();
	    }
	    
	    new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (isON)
					playCurrentSound();
			}
		}, 500);
	    
	    // The next round starts once the growth has finished.
	    new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (isON)
					setup();
				else
					backFromPause = false;
			}
		}, 1500);
	}
	
	public void performWrongAction (View thisBubble)
	{
		Log.e("DevLog", "performWrongAction - FragmentGameTest");
		
		// Fade, shrink and full spin all last 750 ms, the delay before picks reopen.
		ObjectAnimator poof = ObjectAnimator.ofFloat(thisBubble, "alpha", 1f, 0f);
		poof.setDuration(750);
		poof.setInterpolator(new AccelerateInterpolator(2f));
	    poof.start();
	    
	    ObjectAnimator poofX = ObjectAnimator.ofFloat(thisBubble, "scaleX", 1f, 0f);
	    poofX.setDuration(750);
	    poofX.start();
	    
	    ObjectAnimator poofY = ObjectAnimator.ofFloat(thisBubble, "scaleY", 1f, 0f);
	    poofY.setDuration(750);
	    poofY.start();
	    
	    ObjectAnimator poofRot = ObjectAnimator.ofFloat(thisBubble, "rotation", 0f, 360f);
	    poofRot.setDuration(750);
	    poofRot.start();
	    
	    // Keeps the vanished bubble from being picked again this round.
	    thisBubble.setOnTouchListener(null);
	    
	    if (wrongSound != null)
	    {
	    	wrongSound.release();
	    	wrongSound = null;
	    }
	    
	    // One of wrong_0 to wrong_2 at random.
	    wrongSound = MediaPlayer.create(getActivity(), resources.getIdentifier("wrong_" + (rand.nextInt(3)), "raw", MainActivity.thisPackageName));
	    wrongSound.start();
	    
	    new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (isON)
					playCurrentSound();
				// Unblocks even while paused, so the round stays playable on resume.
				clickBlock = false;
			}
		}, 750);
	}
}
