package com.prisara.android.inpractice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisara.android.inpractice.util.InstallUtil;

/** ****************************************************************************
 * This class is an extension to the basic InPractice activity. It provides a 
 * method to override and methods that handle authentication and 
 * security of the user before activity specific data is fetched and displayed.
 ***************************************************************************** */
public class InPracticeSecureActivity extends InPracticeActivity
{
    /**
     * Identifies the login result in onActivityResult.
     */
    private static final int LOCATE_USER_REQUEST_CODE = 1;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered users go straight to init with the saved state. Everyone else is sent to
        // login first, and init later runs with null, so subclasses cannot count on saved state
        // after a login.
        if(InstallUtil.isRegistered(getApplicationContext()))
        {
            init(savedInstanceState);
        }
        else
        {
            locateUser();
        }
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {  
        // Results with other request codes are ignored here.
        if(requestCode == LOCATE_USER_REQUEST_CODE) {  
            if(resultCode == RESULT_OK) {  
                Log.d("InPracticeSecureActivity", "OK");
                init(null);
            } else {
                Log.d("InPracticeSecureActivity", "CANCEL");
                // Any result other than RESULT_OK, including backing out of login, closes this
                // activity.
                finish();
            }
        }  
    }
    
    /**
     * Subclasses must override this; the base version always throws.
     */
    protected void init(Bundle savedInstanceState)
    {
        throw new UnsupportedOperationException(
            "This method must be overridden.");
    }
    
    protected void locateUser() {
        Intent i = new Intent();
        i.setClassName(getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.LoginScreen");
        startActivityForResult(i, LOCATE_USER_REQUEST_CODE);
    }
}
