package com.prisara.android.inpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/** ****************************************************************************
 * This class is an extension to the basic android activity. InPractice activities 
 * should all extend from this class to have the menu handling operations, other 
 * common operations.
 ***************************************************************************** */
public class InPracticeActivity extends Activity
{
    /**
     * Created in onCreate, so subclasses must call super.onCreate before any menu is built.
     */
    protected MenuHelper menuHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		
        menuHelper = new MenuHelper(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation and selection are delegated so every subclass gets the same menu.
        return menuHelper.createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper.optionsItemSelected(item);
    }
    
    /**
     * Show'm the no connection error, and provide'm a handy "OK"
     * button to close the dialog.
     */
    protected void showNoConnectionError() {
      showErrorMessage(getString(R.string.noConnectionMessage));
    }
    
    /**
     * Shows an error dialog with the given message.
     */
    protected void showErrorMessage(String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog is not cancelable, so back and outside touches do not close it. Only the "OK"
      // button dismisses it.
      builder.setMessage(message)
        .setTitle(R.string.error)
        .setCancelable(false)
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
      AlertDialog alert = builder.create();
      alert.show();
    }
}
