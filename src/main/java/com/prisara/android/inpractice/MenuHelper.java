/*
 * Inflates the shared options menu and turns each item id into navigation. InPracticeActivity,
 * InpracticeSecureListActivity and IndexScreen each build one with themselves and forward both
 * menu callbacks to it. Each screen is started with an explicit intent naming a class inside the
 * application's package, and the browse and bookmarks screens also get a content URI as the intent
 * data.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.model.Section;
import com.prisara.android.inpractice.util.ClassLocator;

/** 
 * This class encapsulates the implementation of the options menu shared by
 * InPractice activities.
 */
public class MenuHelper {
	/**
	 * The host activity supplies the inflater and the package name, and it starts every intent.
	 */
	protected Activity activity;
	
	public MenuHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Create the generic options menu for an InPractice activity.
	 */
	public boolean createOptionsMenu(Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.inpractice_menu, menu);
        
        // Returning true tells Android to display the inflated menu.
        return true;
	}
	
    /**
     * Handle a menu item selection.
     */
    public boolean optionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // An id not listed here returns false, so the framework's default handling for that item
        // still runs.
        switch (item.getItemId()) {
            case R.id.main:
                showHome();
                handled = true;
                break;
            case R.id.browse:
                showIndex();
                handled = true;
                break;
            case R.id.search:
                activity.onSearchRequested();
                handled = true;
                break;
            case R.id.bookmarks:
                showBookmarks();
                handled = true;
                break;
            case R.id.settings:
                showSettings();
                handled = true;
                break;
        }

        return handled;
    }
	
    /**
     * Handle navigation to the settings screen.
     */
    protected void showSettings() {
        Intent i = new Intent();
        i.setClassName(activity.getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.SettingsScreen");
        activity.startActivity(i);
    }
    
    /**
     * Show the browse sections index.
     */
    protected void showIndex()
    {
        Intent i = new Intent();
        i.setClassName(activity.getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.IndexScreen");
        // IndexScreen runs its section query on this intent data URI.
        i.setData(Section.CONTENT_URI);
        activity.startActivity(i);
    }

    /**
     * Show the bookmarks screen.
     */
    protected void showBookmarks()
    {
        Intent i = new Intent();
        i.setClassName(activity.getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.BookmarksScreen");
        i.setData(Bookmark.CONTENT_URI);
        activity.startActivity(i);
    }
    
    /**
     * Show the home/launcher screen.
     */
    protected void showHome()
    {
        Intent i = new Intent();
        i.setClassName(
        		activity.getApplicationContext().getPackageName(),
        		ClassLocator.locateImplementationClass("com.prisara.android.inpractice.HomeScreen"));
        // With CLEAR_TOP, an existing home activity in the task has the activities above it closed
        // instead of a new copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
}
