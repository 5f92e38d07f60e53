/*
 * Shows an advert page: a text header above a two-row grid of eight square ad images, each of
 * which opens a fixed web address in a browser when pressed. initialize() builds the grid once.
 * Each time initResources() runs, setup() shuffles the ten ad image names and shows the first
 * eight. A resume after a stop reshuffles, while a resume after a pause alone keeps the current
 * order.
 */
package com.solberel.babbly.english;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class FragmentShopAd extends Fragment
{
    Resources resources;

    Random rand;

    boolean resInitialized = false;
    boolean firstRun = true;
    boolean clickBlock;

    int screenWidth;
    int screenHeight;

    RelativeLayout topLayout;

    ImageView[] adImgs = new ImageView[8];
    int side;
    int offsetX;
    int offsetY;

    /**
     * Ten names for eight image slots; each shuffle decides which two are left out.
     */
    String[] adPaths = {"ad1", "ad2", "ad3", "ad4", "ad5", "ad6", "ad7", "ad8", "ad9", "ad10",};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.empty_layout, group, false);

        topLayout = view.findViewById(R.id.emptyLayoutTop);

        return view;
    }
    public FragmentShopAd() {}

    boolean wasInitialized = false;
    /**
     * Set by onPause() and cleared by onStop(), so only a resume that follows a stop reloads the
     * images.
     */
    boolean backFromPause = false;

    @Override
    public void onResume() {
        super.onResume();
        if( !backFromPause ) {
            if( !wasInitialized ) {
                initialize();
                wasInitialized = true;
            }

            // The first resume has already loaded images inside initialize(), so only later
            // resumes call initResources().
            if( !firstRun ) {
                initResources();
            }
            firstRun = false;
            backFromPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        backFromPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if( resInitialized ) {
            freeResources();
        }
        backFromPause = false;
    }

    public void initResources() {
        resInitialized = true;
        setup();
    }

    public void freeResources() {
        // Only clears the flag; the views stay in place for the next setup().
        resInitialized = false;
    }

    public void initialize() {
        Activity activity = getActivity();

        rand = new Random();

        resources = this.getResources();

        float density = this.getResources().getDisplayMetrics().density;

        screenWidth = MainActivity.screenWidth;
        screenHeight = MainActivity.screenHeight;

        // Header height of 60 density-independent pixels; e.g. density 2 gives 120 px, and a
        // 1080-pixel-high screen then gives side (1080 - 120) / 2 = 480.
        offsetY = (int) (60 * density);

        side = (screenHeight - offsetY) / 2;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offsetY);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView txtAd = new TextView(activity);
        txtAd.setLayoutParams(lp);
        txtAd.setTextSize(30);
        txtAd.setGravity(Gravity.CENTER);
        txtAd.setText("Advertisement");

        topLayout.addView(txtAd);

        // One listener serves every tile. It consumes only the press and returns false for other
        // events.
        View.OnTouchListener adTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    String url = "http://apps.example";

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                    return true;
                }

                return false;
            }
        };

        for( int i = 0; i < adImgs.length; i++ ) {
            adImgs[i] = new ImageView(activity);
            adImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(side, side));
            adImgs[i].setPadding(3, 3, 3, 3);

            adImgs[i].setOnTouchListener(adTouchListener);

            topLayout.addView(adImgs[i]);
        }

        // Four columns of width side in two rows below the header; with side 480 the tiles sit at
        // x 0, 480, 960 and 1440, and y 120 and 600.
        adImgs[0].setX(side * 0);
        adImgs[1].setX(side * 1);
        adImgs[2].setX(side * 2);
        adImgs[3].setX(side * 3);

        adImgs[4].setX(side * 0);
        adImgs[5].setX(side * 1);
        adImgs[6].setX(side * 2);
        adImgs[7].setX(side * 3);

        adImgs[0].setY(offsetY);
        adImgs[1].setY(offsetY);
        adImgs[2].setY(offsetY);
        adImgs[3].setY(offsetY);

        adImgs[4].setY((side + offsetY));
        adImgs[5].setY((side + offsetY));
        adImgs[6].setY((side + offsetY));
        adImgs[7].setY((side + offsetY));

        initResources();
    }

    public void setup() {
        Log.e("DevLog", "setup - FragmentGameLearn");

        clickBlock = false;

        mixArray();

        for( int i = 0; i < adImgs.length; i++ ) {
            adImgs[i].setImageResource(resources.getIdentifier(adPaths[i], "drawable", MainActivity.thisPackageName));
        }
    }

    // Shuffles adPaths in place (Fisher-Yates)
    public void mixArray() {
        // Walks from the end, swapping each slot with a random one at or before it, so every order
        // is equally likely.
        for( int i = adPaths.length - 1; i > 0; i-- ) {
            int index = rand.nextInt(i + 1);

            String temp = adPaths[index];
            adPaths[index] = adPaths[i];
            adPaths[i] = temp;
        }
    }
}
