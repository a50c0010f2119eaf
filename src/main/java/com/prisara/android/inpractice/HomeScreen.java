/*
 * Builds the home screen: a search field with its button, and four buttons that open bundled HTML
 * pages in SimpleBrowserScreen. A search starts from a button click or an Enter key down, and both
 * go through showSearchScreen, which reads searchField and starts SearchResultsScreen unless the
 * text is empty or equals the R.string.searchField text. Gaining focus clears the field and raises
 * the keyboard. onCreate also stores the first-run preference and schedules the session sync
 * alarm, and options-menu handling comes from InPracticeActivity.
 */
package com.prisara.android.inpractice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.StoredDataManager;
import com.prisara.android.inpractice.util.SyncManager;

/** ****************************************************************************
 * This class displays the application home/launcher screen. It is comprised of 
 * a search bar and an information panel.
 ***************************************************************************** */
public class HomeScreen extends InPracticeActivity
{

    public static String TAG = "com.prisara.android.inpractice.HomeScreen";
    private EditText searchField;
    /**
     * These values only choose a case in showSimpleBrowser's switch, so they just need to be
     * distinct.
     */
    private static final int ABOUT = 0;
    private static final int TOS = 1;
    private static final int DISCLAIMER = 2;
    private static final int PRIVACY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchButtonListener);

        // Kept as a field because the focus listener and showSearchScreen both read and change it
        // after onCreate returns.
        searchField = (EditText) findViewById(R.id.searchField);
        searchField.setOnKeyListener(enterKeyListener);
        searchField.setOnFocusChangeListener(searchFocusChangeListener);
        
        Button aboutButton = (Button) findViewById(R.id.aboutButton);
        Button tosButton = (Button) findViewById(R.id.tosButton);
        Button privacyButton = (Button) findViewById(R.id.privacyButton);
        Button disclaimerButton = (Button) findViewById(R.id.disclaimerButton);
        aboutButton.setOnClickListener(aboutClickListener);
        tosButton.setOnClickListener(tosClickListener);
        privacyButton.setOnClickListener(privacyClickListener);
        disclaimerButton.setOnClickListener(disclaimerClickListener);

        // When InstallUtil reports a first run, the flag is stored as the string "true" through
        // the located data manager.
        if(InstallUtil.isFirstRun(getApplicationContext())) {
          DataManagerLocator.locateDataManager().storeToPrefs(
            StoredDataManager.PREF_FIRST_RUN, "true");
        }
        
        /* If the CCO hash has been stored on the client, we can set the
         * alarm to sync the current session.
         */
        if(!DataManagerLocator.locateDataManager().getFromPrefs("prefCCOHash").equals("")) {
          // Runs only when the stored prefCCOHash preference is not the empty string, so a fresh
          // install sets no alarm here.
          SyncManager.setSessionSyncAlarm(getApplicationContext());
        }
    }

    private View.OnClickListener searchButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showSearchScreen();
        }
    };

    private View.OnFocusChangeListener searchFocusChangeListener = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View view, boolean gainingFocus)
        {
            // Losing focus changes nothing; gaining it wipes any text, including the
            // R.string.searchField text that showSearchScreen treats as no query.
            if(gainingFocus) {
              InputMethodManager imm = (InputMethodManager) 
                  getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(searchField, 0);
              searchField.setText("");
            }
        }
    };

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean handled = false;

            // Any event with the Enter key code is consumed, whatever its action, and its key
            // down searches. Other keys return false, so the field still receives them.
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    showSearchScreen();
                }
                handled = true;
            }

            return handled;
        }
    };

    private void showSearchScreen()
    {
        String queryString = searchField.getText().toString();

        // A field that is empty or holds exactly the R.string.searchField text starts nothing and
        // leaves the keyboard up; any other text, even a single space, is sent untrimmed.
        if(!queryString.equals(getString(R.string.searchField))
                && !queryString.equals(""))
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(
              Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the next screen starts, using the field's window
            // token.
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            Intent i = new Intent();
            i.setClassName(getApplicationContext().getPackageName(),
                    "com.prisara.android.inpractice.SearchResultsScreen");
            // The raw field text travels under the queryString extra key.
            i.putExtra("queryString", queryString);
            startActivity(i);
        }
    }

    private View.OnClickListener aboutClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showSimpleBrowser(ABOUT);
        }
    };

    private View.OnClickListener tosClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showSimpleBrowser(TOS);
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showSimpleBrowser(PRIVACY);
        }
    };

    private View.OnClickListener disclaimerClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showSimpleBrowser(DISCLAIMER);
        }
    };

    /**
     * Maps one of the four type constants to a title and an asset page, then always starts
     * SimpleBrowserScreen; a value outside the four starts it with neither extra.
     */
    private void showSimpleBrowser(int type)
    {
        Intent i = new Intent();
        i.setClassName(getApplicationContext().getPackageName(),
            "com.prisara.android.inpractice.SimpleBrowserScreen");

        switch(type) {
            case ABOUT:
                // The title is put as an int resource id, not as a resolved string.
                i.putExtra("title", R.string.title_about);
                i.putExtra("url", "file:///android_asset/about.html");
                break;
            case TOS:
                i.putExtra("title", R.string.title_terms);
                i.putExtra("url", "file:///android_asset/tos.html");
                break;
            case PRIVACY:
                i.putExtra("title", R.string.title_privacy);
                i.putExtra("url", "file:///android_asset/privacy.html");
                break;
            case DISCLAIMER:
                i.putExtra("title", R.string.title_disclaimer);
                i.putExtra("url", "file:///android_asset/disclaimer.html");
                break;
        }

        startActivity(i);
    }
}
