/*
 * A two-choice word quiz: a scene background, a picture that rocks and pulses without end, and two
 * answer boxes, one of which holds the word for the picture. onResume builds the views through
 * initialize, which ends by calling initResources and then setup to pick a random question. The
 * first touch on a box plays its word and marks it heard, and a later touch on that box counts as
 * a choice. A correct choice schedules the next setup, and a wrong one flashes red and unblocks.
 * The shared clickBlock flag ignores touches while sounds, fades and delays run, and onStop
 * releases players and detaches views.
 */
package com.solberel.babbly.english;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.Random;

public class FragmentTest extends Fragment {


   	// Layout

   	RelativeLayout topLayout;
   	ImageView imgImage;
   	/**
   	 * Holds the picture's three endless animators (scale X, scale Y, rotation) so freeResources
   	 * can cancel them.
   	 */
   	ObjectAnimator[] imgAnims = new ObjectAnimator[3];
   	RelativeLayout answersLayout;

   	// Other Vars

   	Resources resources;
   	String lang;
   	int currentScene;
   	/**
   	 * Index, 0 or 1, of the box last touched, read from that view's tag.
   	 */
   	int currentHighlighted;
   	/**
   	 * Box that holds the word matching the picture, picked at random in setup.
   	 */
   	int correctIndex;
   	Random rand;
   	MediaPlayer wordSound;
   	MediaPlayer effectSound;

   	LinearLayout[] wordLayouts = new LinearLayout[2];
   	ImageView[] playIcons = new ImageView[2];
   	TextView[] answerTexts = new TextView[2];
   	OnTouchListener wordTouchListener;
   	String[] answerStrings = new String[2];
   	View currentV;
   	int topSpace;
   	int side;
   	int bottomspace;
   	int screenWidth;
   	int screenHeight;
   	/**
   	 * Per box, whether its word has been played; a touch only counts as a choice once the box has
   	 * been heard, and setup resets both.
   	 */
   	boolean[] answerClicked = { false, false };
   	/**
   	 * Key suffix of each box's word, used with lang to find its string and raw sound.
   	 */
   	String[] answerIDs = new String[2];
   	String currentQuestion;
   	/**
   	 * Question key "scene_variant", with scene 0 to 19 and variant 0 to 4, naming the picture
   	 * drawable and the correct word.
   	 */
   	String arrKey;

   	// Life Cycle Vars

   	boolean isActive = false;
   	/**
   	 * Starts set, so no touch counts until the delayed apply step in setup clears it.
   	 */
   	boolean clickBlock = true;
   	/**
   	 * True while the image, answer views and players are in place; initResources sets it and
   	 * freeResources clears it.
   	 */
   	boolean resInitialized = false;
   	boolean firstRun = true;
   	boolean wasInitialized = false;
   	/**
   	 * Set by onPause and cleared by onStop, so a resume after only a pause skips all rebuilding
   	 * and keeps the current question.
   	 */
   	boolean backFromPause = false;



   	// Life Cycle



   	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
   		super.onCreate(savedInstanceState);

   		// The layout is empty; every view is added in code to emptyLayoutTop.
   		View view = inflater.inflate(R.layout.empty_layout, container, false);

   		topLayout = view.findViewById(R.id.emptyLayoutTop);

   		return view;
   	}






   	@Override
   	public void onResume(){
   		super.onResume();
   		isActive = true;

   		// Only a resume that follows a stop, or the very first one, goes through the build path.
   		if(!backFromPause){

	   		if(!wasInitialized){
	   			initialize();
	   		} else {
	   			wasInitialized = true;
	   		}

	   		// After the first run, rebuilds the question when freeResources has cleared
	   		// resInitialized.
	   		if(!firstRun && !resInitialized){
	   			initResources();
	   		}
	   		firstRun = false;
   		}



   	}

   	@Override
   	public void onPause(){
   		super.onPause();
   		isActive = false;
   		backFromPause = true;
   	}

   	@Override
   	public void onStop(){
   		super.onStop();
   		if(resInitialized){
   			// Once players and views are torn down, clearing backFromPause routes the next resume
   			// through the build path.
   			freeResources();
   		}
   		backFromPause = false;
   	}





   	public void initResources(){
   		// Set before setup so the delayed check after a correct answer finds resources present.
   		resInitialized = true;
   		setup();
   	}

   	/**
   	 * Releases both players, ends the image's endless animations and detaches the image and answer
   	 * views. The nulls let later code treat a missing player as "nothing playing".
   	 */
   	public void freeResources(){
   		topLayout.setBackgroundDrawable(null);
   		if(wordSound != null){
   			wordSound.release();
   			wordSound = null;
   		}
   		if(effectSound != null){
   			effectSound.release();
   			effectSound = null;
   		}
   		for(ObjectAnimator anim : imgAnims){
   			anim.cancel();
   		}
   		topLayout.removeView(imgImage);
   		topLayout.removeView(answersLayout);
   		resInitialized = false;
   	}




   	public void initialize(){



   		final Context context = getActivity();
   		rand = new Random();
   		resources = getResources();
   		// Screen sizes come from static fields that MainActivity fills from its root layout.
   		screenWidth = MainActivity.screenWidth;
   		screenHeight = MainActivity.screenHeight;
   		topSpace = side/4;
   		// The picture is a side-by-side square; for example height 1000 with bottomspace 0 gives
   		// side 500.
   		side = (screenHeight - bottomspace) / 2;
   		lang = MainActivity.lang;

   		LayoutParams lp;

   		// Image

   		lp = new LayoutParams(side, side);
   		int w = side / 20;

   		imgImage = new ImageView(context);
   		imgImage.setLayoutParams(lp);
   		// Centres the picture horizontally: width 1000 and side 500 give x = 250.
   		imgImage.setX((screenWidth/2) - (side/2) );
   		imgImage.setY(side/6);
   		// Stays hidden until setup's delayed step gives it a picture.
   		imgImage.setVisibility(View.INVISIBLE);
   		topLayout.addView(imgImage);
   		imgImage.setOnTouchListener(wordTouchListener);


   		// Img Animation

   		ObjectAnimator imgAnimX = imgAnims[0] = ObjectAnimator.ofFloat(imgImage, "scaleX", 0.95f, 1.05f);
   		// Each animator swings between its two values over 2.5 s and back, without end.
   		imgAnimX.setDuration(2500);
   		imgAnimX.setRepeatMode(ValueAnimator.REVERSE);
   		imgAnimX.setRepeatCount(ValueAnimator.INFINITE);
   		imgAnimX.start();

   		ObjectAnimator imgAnimY = imgAnims[1] = ObjectAnimator.ofFloat(imgImage, "scaleY", 0.95f, 1.05f);
   		imgAnimY.setDuration(2500);
   		imgAnimY.setRepeatMode(ValueAnimator.REVERSE);
   		imgAnimY.setRepeatCount(ValueAnimator.INFINITE);
   		imgAnimY.start();

   		ObjectAnimator imgAnimR = imgAnims[2] = ObjectAnimator.ofFloat(imgImage, "rotation", 0f, 20f);
   		imgAnimR.setDuration(2500);
   		imgAnimR.setRepeatMode(ValueAnimator.REVERSE);
   		imgAnimR.setRepeatCount(ValueAnimator.INFINITE);
   		imgAnimR.start();

   		// Answer Layouts

   		int answerLayoutHeight = (screenHeight / 3) - w;
   		LinearLayout.LayoutParams llp;

   			// Bottom Layout
   			answersLayout = new RelativeLayout(getActivity());
   			answersLayout.setVisibility(View.INVISIBLE);
   			lp = new LayoutParams(screenWidth, answerLayoutHeight);
   			answersLayout.setLayoutParams(lp);
   			// The strip sits below the picture area: side 500 gives y = 600.
   			answersLayout.setY(side + (side/5) );
   			topLayout.addView(answersLayout);

   				// Inner Layouts

   				int answerWidth = (int) (screenWidth / 2.3);
   				// Each answer box is width/2.3 wide, and gap is a tenth of that. For example, a
   				// width of 1000 gives answerWidth = 434 and gap = 43.
   				lp = new LayoutParams(answerWidth, LayoutParams.MATCH_PARENT );
   				int gap = answerWidth/10;

   				for (int i = 0; i < 2; i++) {


   					wordLayouts[i] = new LinearLayout(context);
   	   				wordLayouts[i].setLayoutParams(lp);
   	   				wordLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
   	   				wordLayouts[i].setBackgroundResource(R.drawable.trans);
   	   				wordLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
   	   				// The tag, 0 or 1, is how selectAnswer tells which box was touched.
   	   				wordLayouts[i].setTag(i);
   	   				answersLayout.addView(wordLayouts[i]);


   	   				// word layout touch listener

   	   				OnTouchListener layoutTouchListener = new OnTouchListener(){
   	   					@Override
   	   					public boolean onTouch(View v, MotionEvent m) {
   	   						if(m.getAction() == MotionEvent.ACTION_DOWN){
   	   							selectAnswer(v);
   	   							return true;
   	   						}
   	   						return false;
   	   					}
   	   				};

   	   				wordLayouts[i].setOnTouchListener(layoutTouchListener);


   	   				// Text


   	   				answerTexts[i] = new  TextView(getActivity());
   	   				// Weight 1 with width 0 lets the text fill whatever width the fixed-size icon
   	   				// leaves.
   	   				llp = new LinearLayout.LayoutParams(0, answerLayoutHeight, 1f);
   	   				answerTexts[i].setLayoutParams(llp);
   	   				answerTexts[i].setGravity(Gravity.CENTER);
   	   				answerTexts[i].setTextSize(40f);
   	   				answerTexts[i].setTextColor(Color.WHITE);
   	   				wordLayouts[i].addView(answerTexts[i]);

   	   				// Play Icon


   	   	   			playIcons[i] = new ImageView(context);
   	   	   			// A square icon three quarters of the strip height: 308 gives 231.
   	   	   			int iconSize = (int) (answerLayoutHeight * 0.75);
   	   	   			llp = new LinearLayout.LayoutParams(iconSize, iconSize);
   	   	   			playIcons[i].setLayoutParams(llp);
   	   	   			playIcons[i].setTag(i);
   	   	   			playIcons[i].setScaleX(1f);
   	   	   			playIcons[i].setScaleY(1f);
   	   	   			playIcons[i].setImageResource(R.drawable.icon_play);
   	   	   			wordLayouts[i].addView(playIcons[i]);



   				}

   				// The boxes sit on either side of the centre, with a gap between them. For a
   				// width of 1000: the first starts at 500 - 434 - 21 = 45, and the second at 500 +
   				// 21 = 521.
   				wordLayouts[0].setX( ((screenWidth / 2) - answerWidth) - (gap/2));
   				wordLayouts[1].setX( ((screenWidth / 2 )) + (gap/2));

   	// Builds the first question once all views exist.
   	initResources();

   	}

   	// Setup



   	public void setup(){

   		// Select Question

   		currentScene = rand.nextInt(20);
   		arrKey = currentScene + "_" + rand.nextInt(5);
   		imgImage.setTag(arrKey);
   		currentQuestion = arrKey;

   		// Select Answers

   		answerClicked[0] = false;
   		answerClicked[1] = false;


   		for (int i = 0; i < 2; i++) {
   			// Both boxes first get random words, then one of them is overwritten with the correct
   			// word below.
   			String id = rand.nextInt(20) + "_" + rand.nextInt(4);
   			int r = resources.getIdentifier(lang + "_" + id, "string", MainActivity.thisPackageName);
   			answerStrings[i] = getString(r);
   			answerIDs[i] = id;
   		}

   		// Set Correct Answer

   		correctIndex = rand.nextInt(2);

   		int r = resources.getIdentifier(lang + "_" + currentQuestion, "string", MainActivity.thisPackageName);
   		// getIdentifier gives 0 when no such string exists, and the correct box then shows empty
   		// text.
   		if(r>0){
   			answerStrings[correctIndex] = getString(r);
   		} else {
   			answerStrings[correctIndex] = "";
   		}
   		answerIDs[correctIndex] = currentQuestion;

   		// Fade Out

   		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(topLayout, "alpha", 1f,0f);
   		fadeOut.setDuration(250);
   		fadeOut.start();

   		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(topLayout, "alpha", 0f,1f);
   		fadeIn.setDuration(250);
   		fadeIn.setStartDelay(500);
   		fadeIn.start();

   		Handler h = new Handler();
   		h.postDelayed(new Runnable(){
   			@Override
   			public void run(){

   				// Apply Question

   				topLayout.setBackgroundResource(resources.getIdentifier("background_" + currentScene, "drawable", MainActivity.thisPackageName));
   				imgImage.setImageResource(resources.getIdentifier("image_" + arrKey, "drawable", MainActivity.thisPackageName));
   				imgImage.setVisibility(View.VISIBLE);
   				answersLayout.setVisibility(View.VISIBLE);

   				// Apply Answers

   				for (int i = 0; i < 2; i++) {
   					answerTexts[i].setText(answerStrings[i].toUpperCase());
   					// Words of seven or more letters get 30 instead of 40 so they fit the box.
   					if(answerStrings[i].length()>=7){
   						answerTexts[i].setTextSize(30f);
   					} else {
   						answerTexts[i].setTextSize(40f);
   					}
   					// Clears the last round's highlight and restores icons shrunk by earlier
   					// touches.
   					wordLayouts[i].setBackgroundResource(R.drawable.trans);
   					playIcons[i].setScaleX(1f);
   					playIcons[i].setScaleY(1f);
   				}

   				// Unblock Screen

   				clickBlock = false;

   			}
   		}, 250);




   	}



   	// Select Answer

   	public void selectAnswer(View v){
   		Log.e("DevLog", "selectAnswer - FragmentTest");

   		if(!clickBlock){
   			Log.e("DevLog", "no clickblock...");
   			currentV = v;
   			// The tag set in initialize, 0 or 1.
   			currentHighlighted = (Integer) v.getTag();

   			// First touch on a box plays its word; only a touch on a box already heard is judged.
   			if(!answerClicked[currentHighlighted]){

   				// Only if no answer is playing

   				if(wordSound == null || !wordSound.isPlaying()){
   					clickBlock = true;

   					// Stop last Answer

   		   			if(wordSound != null){
   		   				// Releases the previous player before creating the next.
   		   				wordSound.release();
   		   				wordSound = null;
   		   			}

   		   			// Play Answer

   		   			int r = resources.getIdentifier(lang + "_" + answerIDs[currentHighlighted], "raw", MainActivity.thisPackageName);
   		   			// MediaPlayer.create returns null when it cannot prepare the sound, so start
   		   			// is guarded.
   		   			wordSound = MediaPlayer.create(getActivity(), r);

   		   			if(wordSound != null){
   		   				wordSound.start();
   		   			}

   		   			// Hide Icon

   		   			ObjectAnimator shrinkX = ObjectAnimator.ofFloat(playIcons[currentHighlighted], "scaleX", 1f,0f);
   		   			shrinkX.setDuration(500);
   		   			shrinkX.start();

   		   			ObjectAnimator shrinkY = ObjectAnimator.ofFloat(playIcons[currentHighlighted], "scaleY", 1f,0f);
   		   			shrinkY.setDuration(500);
   		   			shrinkY.start();

   		   			// Mark answer as heard

   		   			answerClicked[currentHighlighted] = true;

   	   	   			Handler h = new Handler();
   	   	   			// Unblocks when the 500 ms shrink ends.
   	   	   			h.postDelayed(new Runnable(){
   	   	   				@Override
   	   	   				public void run(){
   	   	   					clickBlock = false;
   	   	   				}
   	   	   			}, 500);

   				}



   			} else {
   				// A choice blocks touches while its feedback plays.
   				clickBlock = true;

   				// Only one effect player is kept; the previous one is released first.
   				if(effectSound != null){
   					effectSound.release();
   					effectSound = null;
   				}

   				// Correct choice: the next question is built after 500 ms, also while the fragment
   				// is only paused, but not once a stop has freed it: the resume builds one then.
   				// clickBlock stays set until that setup unblocks it.
   				if(currentHighlighted == correctIndex){

   					// Highlight Correct Answer

   					currentV.setBackgroundColor(0x997fae00);

   					// Play Effect

   					int r = resources.getIdentifier(lang + "_" + answerIDs[currentHighlighted], "raw", MainActivity.thisPackageName);
   					effectSound = MediaPlayer.create(getActivity(), r);
   					if(effectSound != null){
   						effectSound.start();
   					}

   					Handler h = new Handler();
   					h.postDelayed(new Runnable(){
   						@Override
   						public void run(){
   							if(resInitialized){
	   		   					setup();
   							}
   		   				}
   					}, 500);



   				} else {

   					// Highlight Wrong Answer

   					currentV.setBackgroundColor(0x99d31333);

   					// Play Wrong Effect

   		   			effectSound = MediaPlayer.create(getActivity(), resources.getIdentifier("wrong_" + rand.nextInt(3), "raw", MainActivity.thisPackageName));
   		   			if(effectSound != null){
   		   				effectSound.start();
   		   			}

   					Handler h = new Handler();
   					// After 500 ms the highlight clears and touches count again; both flags stay
   					// as they are, so a touch on either heard box is judged at once.
   					h.postDelayed(new Runnable(){
   						@Override
   						public void run(){
   							currentV.setBackgroundResource(R.drawable.trans);
   							clickBlock = false;
   		   				}
   					}, 500);


   				}

   			}

   		} else {
   			Log.e("DevLog", "clickblock...");
   		}

   	}





   }
