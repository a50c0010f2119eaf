package com.prisara.android.inpractice;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.prisara.android.inpractice.util.InstallUtil;

/** ****************************************************************************
 * This class is an extension to the basic ListActivity. 
 * It provides a method to override and methods that handle 
 * authentication and security of the user before activity specific data is 
 * fetched and displayed.
 ***************************************************************************** */
public class InpracticeSecureListActivity extends ListActivity
{
    /**
     * Distinct from the code used in InPracticeSecureActivity. Identifies the login result in
     * onActivityResult.
     */
    private static final int LOCATE_USER_REQUEST_CODE = 2;
    protected MenuHelper menuHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        menuHelper = new MenuHelper(this);
        
        // Runs only on a fresh start. When the activity is recreated with saved state, neither
        // init nor login runs here.
        if(savedInstanceState == null) {
            if(InstallUtil.isRegistered(getApplicationContext())) {
                init();
            } else {
                locateUser();
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return menuHelper.createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper.optionsItemSelected(item);
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored.
        if(requestCode == LOCATE_USER_REQUEST_CODE) {  
            if(resultCode == RESULT_OK) {  
                Log.d("InPracticeSecureActivity", "OK");
                init();
            } else {
                Log.d("InPracticeSecureActivity", "CANCEL");
                // Any result other than RESULT_OK, including backing out of login, closes the
                // list.
                finish();
            }
        }  
    }
    
    /**
     * This method must be overridden to initialize the activity after the user 
     * authenticates.
     */
    protected void init() {
        // Subclasses must override this; the base version always throws.
        throw new UnsupportedOperationException(
            "This method must be overridden.");
    }

    /**
     * Private, so subclasses cannot change the login target here, unlike InPracticeSecureActivity.
     */
    private void locateUser() {
        Intent i = new Intent();
        i.setClassName(getApplicationContext().getPackageName(),
            "com.prisara.android.inpractice.LoginScreen");
        startActivityForResult(i, LOCATE_USER_REQUEST_CODE);
    }
}
