/*
 * Holds a section's title and its chapters, plus the content URI on which the chapter and page
 * URIs are built.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;

import com.prisara.android.inpractice.providers.InpracticeContentProvider;

import java.util.Vector;

public class Section {
	
	public static final String TITLE = "title";
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
		
	/**
	 * Root of the chain: Chapter.CONTENT_URI extends this, and Page.CONTENT_URI extends Chapter's.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(InpracticeContentProvider.CONTENT_URI, "sections"); 
	
	public String title;
	public Vector<Chapter> chapters;
	
	public Section(){
		this.title = "";
		this.chapters = new Vector<Chapter>();
	}
	
	public Section(String title, Vector<Chapter> chapters){
		this.title = title;
		this.chapters = chapters;
	}
}
