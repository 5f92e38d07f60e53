/*
 * Runs a memory game of eight bubbles in a two-row, four-column grid, where each tag value appears
 * on exactly two bubbles and tapping two bubbles with equal tags clears them. onResume calls
 * initialize, which sizes the grid, builds the pulsing bubbles and, through initResources, calls
 * setup. onStop calls freeResources, which empties the layout so the next resume rebuilds it. A
 * tap goes through flipBubble, whose delayed check either remembers the first pick or compares two
 * picks and calls hide or unflip. After four cleared pairs, hide calls setup for a new scene and
 * board.
 */
package com.solberel.babbly.english;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class FragmentGameMemorize extends Fragment {

	// Size parameters
	int screenWidth, screenHeight;
	int topSpace, bottomSpace, side;
	float offsetX, offsetY;

	// The actual resources
	RelativeLayout topLayout;
    RelativeLayout.LayoutParams imgLP;
	/**
	 * Bubbles in grid order: index j sits in column j % 4 and row j / 4, as placed in setup.
	 */
	ImageView[] targets = new ImageView[8];
	/**
	 * One X and one Y pulse animator per bubble, kept here so freeResources can cancel them.
	 */
	ObjectAnimator[] bounceX = new ObjectAnimator[8], bounceY = new ObjectAnimator[8];
    /**
     * first holds the earlier pick until the later one arrives; second is set only when a pair is
     * compared.
     */
    ImageView first, second;

	Context context;
	MediaPlayer correctSound, wrongSound, wordSound;
	View.OnClickListener flipTouchListener;
	Random rand;
	/**
	 * Set by the click listener on a tap and cleared only after that pick is handled, so one
	 * bubble turns at a time.
	 */
	boolean clickBlock=false;
	int setupCounter=0;
	
	/**
	 * Each row holds four tag values, each exactly twice, so any shuffle of a row still gives four
	 * pairs; each row leaves out a different one of the values 0 to 4.
	 */
	int[][] boards={
			{0,1,2,3,0,1,2,3},
			{1,2,3,4,1,2,3,4},
			{0,2,3,4,0,2,3,4},
			{0,1,2,4,0,1,2,4},
			{0,1,3,4,0,1,3,4},
	};
	/**
	 * Pairs cleared on the current board; reaching 4 means all eight bubbles are gone.
	 */
	int hideCounter=0;
	/**
	 * currentScene, 0 to 19, selects the background_, image_ and en_ resources that belong
	 * together.
	 */
	int pickCounter=0,currentScene=0;
	Resources resources;
	
	boolean firstRun = true, resInitialized = false, wasInitialized=false, backFromPause=false, isON=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		/* the empty layout - all the content of this scene is being added to it */
		View rootView = inflater.inflate(R.layout.empty_layout, container, false);
		topLayout = rootView.findViewById(R.id.emptyLayoutTop);

		return rootView;
	}
	
	public void onResume() {
		super.onResume();
		isON = true;
		// A resume after a pause without a stop keeps the current board; only a resume after
		// onStop rebuilds resources. initialize() then runs again, to put back the views that
		// freeResources() took out, and it calls initResources() itself, so setup() runs once.
		if (!backFromPause) {
			if (!wasInitialized) {
                initialize();
            } else {
                wasInitialized = true;
            }
			if (!firstRun && !resInitialized)
				initResources();
			firstRun = false;
		} 
	}

	public void onPause() {
		super.onPause();
		isON = false;
		// Marks the pause, so a resume that follows without an onStop keeps the running board.
		backFromPause = true;
	}

	public void onStop() {
		super.onStop();
		if (resInitialized)
			freeResources();
		// Cleared here so the next onResume rebuilds everything that freeResources removed.
		backFromPause=false;
	}
	
	public void initResources() {
		resInitialized = true;
		setup();
	}

	public void freeResources() {
		if (correctSound != null)
			correctSound.release();
		if (wrongSound != null)
			wrongSound.release();
		if (wordSound != null)
			wordSound.release();

		// The pulse animators repeat forever, so they are cancelled here; initialize creates fresh
		// ones on the next rebuild.
		for(int i=0;i<8;i++){
			targets[i].setImageDrawable(null);
			bounceX[i].cancel();
			bounceY[i].cancel();
		}

		topLayout.setBackgroundDrawable(null);
		topLayout.removeAllViews();
		// With resInitialized false, pending flip and blink callbacks skip their work, and the
		// cleared counters start the next board from zero.
		pickCounter = 0;
		hideCounter=0;
		clickBlock=false;
		resInitialized = false;
	}
	
	public void initialize(){
		rand=new Random();
		context = getActivity();
		resources=topLayout.getResources();
		screenWidth = MainActivity.screenWidth;
		screenHeight = MainActivity.screenHeight;
		// Each cell is square: half the usable height, capped so four cells fit across. For a 1280
		// by 600 screen with bottomSpace 0, side is 300, topSpace 75 and offsetX 40.
		side=(screenHeight-bottomSpace)/2;
		if(side*4>screenWidth)
			side=screenWidth/4;
		topSpace = (side)/4;
		// Centres the grid horizontally; the difference is halved in integer arithmetic before
		// becoming a float.
		offsetX = ((screenWidth - side*4)/2);
		offsetY = topSpace;

		flipTouchListener=new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(clickBlock==false){
					clickBlock=true;
					flipBubble(view);
				}
			}
		};
		// One LayoutParams object is shared by all eight bubbles.
		imgLP=new RelativeLayout.LayoutParams(side,side);
		for(int i=0;i<8;i++){
			targets[i] = new ImageView(context);
			targets[i].setContentDescription("Bubble number " + i);
			targets[i].setLayoutParams(imgLP);
			topLayout.addView(targets[i]);
			
			// A random period of 1500 to 3999 ms, shared by the X and Y animators so each bubble
			// scales evenly.
			int pulseDuration=1500+rand.nextInt(2500);
			ObjectAnimator bounceScaleX = bounceX[i] = ObjectAnimator.ofFloat(targets[i], "scaleX", 0.95f, 1.0f);
		    bounceScaleX.setDuration(pulseDuration);
		    bounceScaleX.setRepeatMode(ObjectAnimator.REVERSE);
		    bounceScaleX.setRepeatCount(ObjectAnimator.INFINITE);
		    bounceScaleX.start();
		    ObjectAnimator bounceScaleY = bounceY[i] = ObjectAnimator.ofFloat(targets[i], "scaleY", 0.95f, 1.0f);
		    bounceScaleY.setDuration(pulseDuration);
		    bounceScaleY.setRepeatMode(ObjectAnimator.REVERSE);
		    bounceScaleY.setRepeatCount(ObjectAnimator.INFINITE);
		    bounceScaleY.start();
		}
		
		initResources();
	}
	
	public void setup(){
		currentScene = rand.nextInt(20);
		hideCounter=0;
		blink();
		int i = rand.nextInt(5);
		// The chosen row is shuffled in place and stays shuffled for later boards.
		boards[i]=mixArray(boards[i]);
		for(int j=0;j<8;j++){
			// Alpha 0 hides each bubble until the delayed fade-in; VISIBLE undoes the GONE set by
			// hide.
			targets[j].setAlpha(0f);
			targets[j].setVisibility(View.VISIBLE);
			targets[j].setOnClickListener(flipTouchListener);
			targets[j].setScaleX(0.95f);
			targets[j].setScaleY(0.95f);
			// The bubble colour is random and independent of the tag, so colours give no hint of
			// pairs.
			targets[j].setImageResource(resources.getIdentifier("bubble_"+ rand.nextInt(8), "drawable", MainActivity.thisPackageName));
			targets[j].setTag(Integer.valueOf(boards[i][j]));
		}
		
		// Absolute positions in the grid: column times side plus offsetX, row times side plus
		// offsetY.
		targets[0].setX(0+offsetX);
		targets[0].setY(0+offsetY);
		targets[1].setX(side+offsetX);
		targets[1].setY(0+offsetY);
		targets[2].setX(side*2+offsetX);
		targets[2].setY(0+offsetY);
		targets[3].setX(side*3+offsetX);
		targets[3].setY(0+offsetY);
		targets[4].setX(0+offsetX);
		targets[4].setY(side+offsetY);
		targets[5].setX(side+offsetX);
		targets[5].setY(side+offsetY);
		targets[6].setX(side*2+offsetX);
		targets[6].setY(side+offsetY);
		targets[7].setX(side*3+offsetX);
		targets[7].setY(side+offsetY);
		
		// After 500 ms, then a further 500 ms start delay, bubble i fades in over 500 + i * 250
		// ms, so bubble 0 takes 500 ms and bubble 7 takes 2250 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				for(int i=0;i<8;i++){
					ObjectAnimator alpha=ObjectAnimator.ofFloat(targets[i], "alpha", 0,1);
					alpha.setDuration(500+i*250);
					alpha.setStartDelay(500);
					alpha.start();
				}
			}
		},500);
	}
	
	public void flipBubble(View v){
		// Taking the listener off stops the same bubble from being picked twice; unflip or setup
		// puts it back.
		v.setOnClickListener(null);
		final int currTag = Integer.parseInt(v.getTag().toString());
		
		if(wordSound != null){
			wordSound.release();
			wordSound = null;
		}
		// For scene 7 and tag 3 this loads raw resource en_7_3; create returns null if it cannot,
		// which the next line checks.
		wordSound = MediaPlayer.create(context, resources.getIdentifier("en_"+currentScene+"_"+currTag, "raw", MainActivity.thisPackageName));
		if(wordSound!=null)wordSound.start();
		
		final ImageView flipped=(ImageView)v;
		
		// Turns to edge-on over 500 ms and back over 500 ms; the picture is swapped at the edge-on
		// moment so the change is hidden.
		ObjectAnimator rotation=ObjectAnimator.ofFloat(v, "rotationY", 0, 90);
		rotation.setDuration(500);
		rotation.setRepeatMode(ObjectAnimator.REVERSE);
		rotation.setRepeatCount(1);
		rotation.start();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				flipped.setImageResource(resources.getIdentifier("image_"+currentScene+"_"+currTag, "drawable", MainActivity.thisPackageName));
			}
		},500);
		// This waits for the whole flip to finish. If the fragment was stopped meanwhile, the pick
		// is dropped; freeResources has cleared the board's counters and clickBlock.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(resInitialized){
					pickCounter++;
					// pickCounter alternates between 0 and 1. The second pick is compared against the
					// remembered first one.
					if(pickCounter==2){//Two bubbles were touched
						pickCounter=0;
						second=flipped;
						// Tags are Integer objects, so equals compares the pair values.
						if(first.getTag().equals(second.getTag())){
							if(correctSound!=null){
								correctSound.release();
								correctSound=null;
							}
							// Plays one of correct_0 to correct_2 at reduced volume while
							// clickBlock stays set until hide finishes.
							correctSound = MediaPlayer.create(context, resources.getIdentifier("correct_"+rand.nextInt(3), "raw", MainActivity.thisPackageName));
							correctSound.setVolume(0.6f, 0.6f);
							correctSound.start();
							hide();
						}else{
							if(wrongSound!=null){
								wrongSound.release();
								wrongSound=null;
							}
							wrongSound = MediaPlayer.create(context, resources.getIdentifier("wrong_"+rand.nextInt(3), "raw", MainActivity.thisPackageName));
							wrongSound.start();
							// clickBlock stays set here; unflip releases it.
							unflip();
						}
					}else{
						first=flipped;
                        // Only the first pick releases the block at once, letting the second tap
                        // in.
                        clickBlock=false;
					}
				}
			}
		},1000);
	}
	
	public void hide(){
		// Both matched bubbles grow to 2.5 times their size and fade out together over 1500 ms.
		ObjectAnimator growXFirst=ObjectAnimator.ofFloat(first, "scaleX", 1.0f, 2.5f);
		growXFirst.setDuration(1500);
		growXFirst.start();
		ObjectAnimator growYFirst=ObjectAnimator.ofFloat(first, "scaleY", 1.0f, 2.5f);
		growYFirst.setDuration(1500);
		growYFirst.start();
		ObjectAnimator alphaFirst=ObjectAnimator.ofFloat(first, "alpha", 1.0f, 0f);
		alphaFirst.setDuration(1500);
		alphaFirst.start();
		
		ObjectAnimator growXSecond=ObjectAnimator.ofFloat(second, "scaleX", 1.0f, 2.5f);
		growXSecond.setDuration(1500);
		growXSecond.start();
		ObjectAnimator growYSecond=ObjectAnimator.ofFloat(second, "scaleY", 1.0f, 2.5f);
		growYSecond.setDuration(1500);
		growYSecond.start();
		ObjectAnimator alphaSecond=ObjectAnimator.ofFloat(second, "alpha", 1.0f, 0f);
		alphaSecond.setDuration(1500);
		alphaSecond.start();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				clickBlock=false;
				// GONE keeps the faded bubbles from taking further taps until setup shows them
				// again.
				first.setVisibility(View.GONE);
				second.setVisibility(View.GONE);
				hideCounter++;
				if(hideCounter==4){
					setupCounter++;
					setup();
				}
			}
		},1500);
	}
	
	public void unflip(){
		ObjectAnimator rotationFirst=ObjectAnimator.ofFloat(first, "rotationY", 0, 90);
		rotationFirst.setDuration(500);
		rotationFirst.setRepeatMode(ObjectAnimator.REVERSE);
		rotationFirst.setRepeatCount(1);
		rotationFirst.start();
		new Handler().postDelayed(new Runnable() {
			public void run() {
                // Released at the edge-on moment, while both bubbles are still turning back.
                clickBlock=false;
				// The hidden bubble gets a new random colour, which may differ from the one it had
				// before.
				first.setImageResource(resources.getIdentifier("bubble_"+ rand.nextInt(8), "drawable", MainActivity.thisPackageName));
				first.setOnClickListener(flipTouchListener);
			}
		},500);
		ObjectAnimator rotationSecond=ObjectAnimator.ofFloat(second, "rotationY", 0, 90);
		rotationSecond.setDuration(500);
		rotationSecond.setRepeatMode(ObjectAnimator.REVERSE);
		rotationSecond.setRepeatCount(1);
		rotationSecond.start();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				second.setImageResource(resources.getIdentifier("bubble_"+ rand.nextInt(8), "drawable", MainActivity.thisPackageName));
				second.setOnClickListener(flipTouchListener);
			}
		},500);
	}

	public void blink(){
		// Fades the whole layout out over 250 ms and back; the new background is set at the fully
		// faded moment.
		topLayout.setBackgroundDrawable(null);
		ObjectAnimator alpha=ObjectAnimator.ofFloat(topLayout, "alpha", 1,0);
		alpha.setDuration(250);
		alpha.setRepeatMode(ObjectAnimator.REVERSE);
		alpha.setRepeatCount(1);
		alpha.start();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Skipped once stopped, so nothing is drawn on a fragment whose resources are freed.
				if(resInitialized){
					topLayout.setBackgroundResource(resources.getIdentifier("background_"+currentScene, "drawable", MainActivity.thisPackageName));
					for(int i=0;i<8;i++){
						// Ends the 0.95 scale that setup set.
						targets[i].setScaleX(1.0f);
						targets[i].setScaleY(1.0f);
					}
				}
			}
		},250);
	}

    // Shuffles the array in place (Fisher-Yates)
    public int[] mixArray(int[] a){
        for(int i = a.length-1;i>0;i--){
            // idx ranges from 0 to i inclusive, so an element may stay where it is.
            int idx=rand.nextInt(i+1);
            int temp = a[idx];
            a[idx]=a[i];
            a[i]=temp;
        }
        // Returns the same array it was given, so the caller's assignment keeps the same row
        // object.
        return a;
    }
}
