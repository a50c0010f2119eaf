/*
 * Lists the pages of one chapter from the content URI in the launching Intent and opens the tapped
 * page in PageBrowser. onCreate queries that URI and binds each row's "title" to the list. The
 * click listener appends the row id to the same URI and passes the chapter name along, which
 * matches PageBrowser's URI-based launch form.
 */
package com.prisara.android.inpractice;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class PageIndexScreen extends ListActivity {
	
	protected MenuHelper menuHelper;
	/**
	 * The list's content URI, set in onCreate and extended by the click listener.
	 */
	private Uri uri;
	private String chapter;
	
	private AdapterView.OnItemClickListener pageClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			final Uri.Builder builder = uri.buildUpon();
			// The row id becomes the last path segment; for example, id 7 gives the list URI
			// followed by "/7".
			ContentUris.appendId(builder, id);
			final Uri pageUri = builder.build();
			final Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.PageBrowser");
			i.setData(pageUri);
			i.putExtra("chapter", chapter);
			startActivity(i);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuHelper = new MenuHelper(this);
        final Intent i = this.getIntent();
        uri = i.getData();
        // The launching Intent must carry extras with a "chapter" string; it is used for the title
        // and forwarded to PageBrowser.
        chapter = i.getExtras().getString("chapter");
        
        final Cursor pageCursor = managedQuery(uri, null, null, null, null);
        startManagingCursor(pageCursor);
        
        final PageIndexAdapter adapter = new PageIndexAdapter(this,
        		R.layout.page_item,
        		pageCursor,
        		new String[] {"title"},
        		new int[] {R.id.pageText});
        
        setListAdapter(adapter);
        final ListView listView = getListView();
        listView.setOnItemClickListener(pageClickListener);
        // The HTML entity form of the trademark sign is shown as the real character.
        this.setTitle(chapter.replace("&#153;", "\u2122"));
    }

	public boolean onCreateOptionsMenu(Menu menu) {
        return menuHelper.createOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return menuHelper.optionsItemSelected(item);
    }
	
	/**
	 * Overrides getView so that bold and italic tags are stripped from titles before display.
	 * getItem positions the cursor on the requested row, and convertView is reused when given.
	 */
	private class PageIndexAdapter extends SimpleCursorAdapter {

		public PageIndexAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cursor c = (Cursor) this.getItem(position);
			View v = convertView;
			TextView tv;
			if (v == null) {
				// Passing the parent with false applies the parent's layout params without
				// attaching the view, since the ListView adds it.
				v = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.page_item, parent, false);
			}
			tv = (TextView) v.findViewById(R.id.pageText);
			tv.setText(c.getString(c.getColumnIndex("title"))
							.replace("<b>", "")
							.replace("</b>", "")
							.replace("<i>", "")
							.replace("</i>", ""));
			return v;
		}
	}
}
