/*
 * Reuses the shared home screen, then takes three supporter images out of its supporter flipper so
 * that the flipper rotates only the remaining ones.
 */
package com.prisara.android.inpractice.oncology;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.prisara.android.inpractice.HomeScreen;

public class OncologyHomeScreen extends HomeScreen {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViewById finds only views already in the content, so the superclass setup has to run
        // before the lookups below.
        super.onCreate(savedInstanceState);
        ImageView gilead = (ImageView)findViewById(R.id.gilead);
        ImageView merck = (ImageView)findViewById(R.id.merck);
        ImageView tibotec = (ImageView)findViewById(R.id.tibotec);
        
        ViewFlipper supporterList = (ViewFlipper)findViewById(R.id.supporterList);
        supporterList.removeView(gilead);
        supporterList.removeView(merck);
        supporterList.removeView(tibotec);
    }
}
