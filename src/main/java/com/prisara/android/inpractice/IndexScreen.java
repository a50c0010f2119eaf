/*
 * Shows the sections of the content URI passed in the launching intent as an expandable list, each
 * section opening to its chapters. Chapters are queried per section from
 * Section.CONTENT_URI/{sectionId}/chapters, and tapping one opens PageIndexScreen on the same path
 * plus /{chapterId}/pages. onCreate records the section id column index and getChildrenCursor
 * records the chapter id column index, and the click listener reads both. The options menu is
 * delegated to a MenuHelper, as in InPracticeActivity, because this class extends a list activity
 * instead.
 */
package com.prisara.android.inpractice;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.prisara.android.inpractice.model.Section;

/**
 * This activity lists sections and nested chapters for the current content set.
 */
public class IndexScreen extends PersistentExpandableListActivity
{
    /**
     * Projection for every chapter query; "_id" must be present for getColumnIndexOrThrow, and
     * "title" feeds the child layout and the chapter extra.
     */
    private String[] chaptersProjection = new String[] {
        "_id",
        "title",
        "id",
        "remoteURL",
        "localURL"
    };

    private ExpandableSectionListAdapter adapter;
    private ExpandableListView listView;
    private int sectionIdColumnIndex;
    /**
     * Rewritten on each getChildrenCursor call; since every chapter cursor uses the same
     * projection, the value read by the click listener matches any group.
     */
    private int chapterIdColumnIndex;
    
    protected MenuHelper menuHelper;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        menuHelper = new MenuHelper(this);
        
        Uri uri = getIntent().getData();

        Cursor groupCursor;

        // A null projection returns all section columns, and managedQuery ties the cursor to this
        // activity's lifecycle.
        groupCursor = managedQuery(uri, null, null, null, null);

        // If the query yields no cursor, no adapter or listener is set and the screen stays empty.
        if(groupCursor != null)
        {
            sectionIdColumnIndex = groupCursor.getColumnIndexOrThrow(
                "_id");

            adapter = new ExpandableSectionListAdapter(groupCursor, this, 
                R.layout.section_item, R.layout.section_chapter_item, 
                new String[]{ "title" }, 
                new int[]{ R.id.sectionText }, 
                new String[]{ "title" }, 
                new int[]{ R.id.sectionChapterText });

            setListAdapter(adapter);

            listView = getExpandableListView();
              
            Drawable groupIndicator = getResources().getDrawable(
                R.drawable.expander_group);
            listView.setGroupIndicator(groupIndicator);
            
            listView.setOnChildClickListener(chapterClickListener);
        }
    }

    private ExpandableListView.OnChildClickListener chapterClickListener = 
      new ExpandableListView.OnChildClickListener()
    {
        public boolean onChildClick(ExpandableListView parent, View v,
          final int groupPosition, final int childPosition, final long id)
        {
        	// The adapter hands back its group and child cursors already moved to the tapped
        	// positions, so they can be read directly.
        	Cursor groupCursor = (Cursor) parent.getExpandableListAdapter().getGroup(groupPosition);
        	ExpandableSectionListAdapter adapter = (ExpandableSectionListAdapter) parent.getExpandableListAdapter();
        	Cursor childCursor = (Cursor) adapter.getChild(groupPosition, childPosition);
        	
	        Uri.Builder builder = Section.CONTENT_URI.buildUpon();
	        // Example: section id 3 and chapter id 12 build CONTENT_URI/3/chapters/12/pages.
	        ContentUris.appendId(builder, groupCursor.getLong(sectionIdColumnIndex));
	        builder.appendEncodedPath("chapters");
	        ContentUris.appendId(builder, childCursor.getLong(chapterIdColumnIndex));
	        builder.appendEncodedPath("pages");
	        Uri pagesUri = builder.build();
	
	        Intent i = new Intent();
	        i.setClassName(getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.PageIndexScreen");
	        i.setData(pagesUri);
	        i.putExtra("chapter", childCursor.getString(
                childCursor.getColumnIndex("title")));
	        startActivity(i);

	        // Returning true marks the click as consumed.
	        return true;
        }
    };

    public class ExpandableSectionListAdapter extends SimpleCursorTreeAdapter 
    {
        public ExpandableSectionListAdapter(Cursor cursor, Context context, 
            int groupLayout, int childLayout, String[] groupFrom, int[] groupTo, 
            String[] childrenFrom, int[] childrenTo) 
        {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, 
                childrenFrom, childrenTo);
        }
        
        @Override
        public void bindChildView(View view, Context context, Cursor cursor, 
          boolean isLastChild) {
        		Log.d("IndexScreen", "BIND CHILD VIEW");
        		super.bindChildView(view, context, cursor, isLastChild);
        }
        
        @Override
        public void setViewText(TextView v, String text) {
        		Log.d("IndexScreen", "SET VIEW TEXT");
        		// Applies to every bound group and child text: the HTML numeric entity &#153;
        		// becomes the trademark sign, so "Guide&#153;" shows as "Guide™".
        		super.setViewText(v, text.replace("&#153;", "\u2122"));
        }
        
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) 
        {
        	// Builds the same section/chapters prefix as the click listener, without the chapter
        	// id and pages parts.
        	Uri.Builder builder = Section.CONTENT_URI.buildUpon();
        	ContentUris.appendId(builder, groupCursor.getLong(sectionIdColumnIndex));
        	builder.appendEncodedPath("chapters");
        	Uri chaptersUri = builder.build();

            Cursor childCursor = managedQuery(chaptersUri, 
              chaptersProjection, null, null, null);

            // Throws if "_id" is missing, which the projection prevents.
            chapterIdColumnIndex = childCursor.getColumnIndexOrThrow(
              "_id");
            
            return childCursor;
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
}
