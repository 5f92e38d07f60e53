/*
 * Hosts the game screens full screen. Once the window first gains focus, it measures its root
 * layout into static fields that fragments read, sets the language and package name, adds a
 * spinning "next" bubble and puts one of five game fragments, picked at random, into gameLayout.
 * Tapping the bubble moves through games 1 to 5 and back to 1; on set taps it shows a shop
 * fragment instead, and the gap before the next one grows by three each time. The static isActive
 * follows resume and pause, so a delayed game switch is skipped while the activity is not in
 * front.
 */
package com.solberel.babbly.english;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Random;

public class MainActivity extends Activity {

	// Objects

		// Layout

		RelativeLayout topLayout;
		RelativeLayout nextLayout;
		ImageView nextBack;
		ImageView nextIcon;

		/**
		 * Root layout size in pixels, set in initialize; it reads zero until then.
		 */
		public static int screenWidth;
		public static int screenHeight;
		int side;

		// Values

		Random rand;
		float density;
		public static String thisPackageName;
		/**
		 * True between onResume and onPause; the delayed switch in loadGame checks it.
		 */
		public static boolean isActive;
		public static String lang;
		boolean initialized = false;
		/**
		 * Game number 1 to 5, mapped to a fragment in initialize and loadGame.
		 */
		int currentGame;
		/**
		 * The shop shows when gameReloadCounter reaches this: after 3 taps, then 6 more, then 9
		 * more.
		 */
		int gameReloadCounterTrigger;
		int gameReloadCounter;
		/**
		 * Ignores bubble taps for 2 s after each tap.
		 */
		boolean clickBlock = false;





	// Life Cycle



	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		// Volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();
		isActive = true;
	}

	// Initialize after we know screen size

	@Override
    public void onWindowFocusChanged(boolean hasFocus){
            super.onWindowFocusChanged(hasFocus);
            // Runs once; by the time the window has focus, the root layout has its measured size.
            if(!initialized){
            	initialized = true;

            	Handler h = new Handler();
            	// Posting defers initialize to a later main-thread message, after this callback
            	// returns.
            	h.postDelayed(new Runnable(){
            		@Override
            		public void run(){
            			initialize();
            		}
            	}, 1);

            }
    }

	@Override
	protected void onPause(){
		super.onPause();
		isActive = false;
	}


	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}





	// Initialize App



	public void initialize(){

		// Aux

		thisPackageName = getPackageName();
		rand = new Random();
		gameReloadCounter = 0;
		gameReloadCounterTrigger = 3;
		// Starting game, 1 to 5.
		currentGame = rand.nextInt(5) + 1;
		lang = "en";

		// Main Layout

		topLayout = findViewById(R.id.topLayout);
		density = getResources().getDisplayMetrics().density;
		// The bubble is 60 dp; density 2 gives 120 px.
		side = (int) (60 * density);
		screenWidth = topLayout.getWidth();
		screenHeight = topLayout.getHeight();

		// Next Level Layout

		LayoutParams lp = new LayoutParams(side, side);

		nextLayout = new RelativeLayout(this);
		nextLayout.setLayoutParams(lp);
		nextLayout.setAlpha(0f);
		// Top-right corner with a 5 dp inset.
		nextLayout.setX(screenWidth - side - (5 * density));
		nextLayout.setY(0 + (5 * density));
		topLayout.addView(nextLayout);
		nextLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!clickBlock){
					loadGame();
				}
			}
		});

		setControlsBubbles();

		// Game Layout

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if(currentGame == 1){
			fragmentTransaction.replace(R.id.gameLayout, new FragmentGameLearn());
		}
		if(currentGame == 2){
			fragmentTransaction.replace(R.id.gameLayout, new FragmentGameTest());
		}
		if(currentGame == 3){
			fragmentTransaction.replace(R.id.gameLayout, new FragmentGameMemorize());
		}
		if(currentGame == 4){
			fragmentTransaction.replace(R.id.gameLayout, new FragmentGameTestPremium());
		}
		if(currentGame == 5){
			fragmentTransaction.replace(R.id.gameLayout, new FragmentTest());
		}

		fragmentTransaction.commit();

	}

	public void setControlsBubbles(){

		// The bubble fades in over 1 s after a 1.5 s delay.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(nextLayout, "alpha", 0f,1f);
		fadeIn.setDuration(1000);
		fadeIn.setStartDelay(1500);
		fadeIn.start();

		nextBack = new ImageView(this);
		nextBack.setLayoutParams(new LayoutParams(side,side));
		nextBack.setImageResource(R.drawable.icon_bubble);
		nextBack.setContentDescription("Soap bubble");
		nextLayout.addView(nextBack);

		nextIcon = new ImageView(this);
		nextIcon.setLayoutParams(new LayoutParams(side,side));
		nextIcon.setImageResource(R.drawable.icon_next);
		nextIcon.setContentDescription("Arrow right");
		nextLayout.addView(nextIcon);

		// From 3 s on, the bubble turns once every 10 s and pulses; X and Y pulse periods differ
		// (10 s and 8 s), so its shape drifts.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(nextLayout, "rotation", 0,-360f);
		rotation.setDuration(10000);
		rotation.setStartDelay(3000);
		rotation.setRepeatMode(ValueAnimator.RESTART);
		rotation.setRepeatCount(ValueAnimator.INFINITE);
		rotation.start();

		ObjectAnimator pulseX = ObjectAnimator.ofFloat(nextLayout, "scaleX", 1f,1.1f);
		pulseX.setDuration(10000);
		pulseX.setStartDelay(3000);
		pulseX.setRepeatMode(ValueAnimator.REVERSE);
		pulseX.setRepeatCount(ValueAnimator.INFINITE);
		pulseX.start();

		ObjectAnimator pulseY = ObjectAnimator.ofFloat(nextLayout, "scaleY", 1f,1.1f);
		pulseY.setDuration(8000);
		pulseY.setStartDelay(3000);
		pulseY.setRepeatMode(ValueAnimator.REVERSE);
		pulseY.setRepeatCount(ValueAnimator.INFINITE);
		pulseY.start();






	}





	public void loadGame(){
		clickBlock = true;

		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run(){
				clickBlock = false;
			}
		}, 2000);

		// Counts taps since the last shop screen.
		gameReloadCounter++;

		// Dims the bubble, then brings it back 1.5 s later.
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(nextBack, "alpha", nextIcon.getAlpha(), 0.0f);
		fadeOut.setDuration(200);
		fadeOut.start();

		// Finish by Fade In

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(nextBack, "alpha", 0f, 1f);
		fadeIn.setDuration(500);
		fadeIn.setStartDelay(1500);
		fadeIn.start();

		// Ad Scene?

		if(gameReloadCounter == gameReloadCounterTrigger){
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.gameLayout, new FragmentShopAd());
			fragmentTransaction.commit();
			gameReloadCounter = 0;
			gameReloadCounterTrigger += 3;
		} else {

			// Set next level

			if(currentGame == 1){
				currentGame = 2;
			} else if(currentGame == 2){
				currentGame = 3;
			} else if(currentGame == 3){
				currentGame = 4;
			} else if(currentGame == 4){
				currentGame = 5;
			} else if(currentGame == 5){
				currentGame = 1;
			}

			// Load current level

			Handler h1 = new Handler();
			// The new game fragment replaces the old after 500 ms, only if the activity is still
			// in front; otherwise the advanced currentGame is kept but not shown.
			h1.postDelayed(new Runnable(){
				@Override
				public void run(){
					if(isActive){
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

						if(currentGame == 1){
							fragmentTransaction.replace(R.id.gameLayout, new FragmentGameLearn());
						}
						if(currentGame == 2){
							fragmentTransaction.replace(R.id.gameLayout, new FragmentGameTest());
						}
						if(currentGame == 3){
							fragmentTransaction.replace(R.id.gameLayout, new FragmentGameMemorize());
						}
						if(currentGame == 4){
							fragmentTransaction.replace(R.id.gameLayout, new FragmentGameTestPremium());
						}
						if(currentGame == 5){
							fragmentTransaction.replace(R.id.gameLayout, new FragmentTest());
						}

						fragmentTransaction.commit();
					}
				}
			}, 500);

		}

	}



}
