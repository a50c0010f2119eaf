/*
 * Holds one chapter of a section: its title, id, URLs, author and date text, and the pages it
 * contains, plus the column names and content URI used to address chapters.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;

import java.util.Vector;

public class Chapter {

	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String REMOTEURL = "remoteURL";
	public static final String LOCALURL = "localURL";
	public static final String SECTION = "section";
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
	
	/**
	 * Appends "/#/chapters" to the sections URI, so chapter addresses sit below the section path
	 * with a literal "#" segment between them.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Section.CONTENT_URI,"/#/chapters"); 
	
	public String title;
	public String id;
	public String remoteURL;
	public String localURL;
	public Vector<Page> pages;
	
	public String authors;
	public String releaseDate;
	public String updateDate;

	/**
	 * Every field starts non-null: strings empty and pages an empty Vector ready for adding.
	 */
	public Chapter(){
		this.title = "";
		this.id = "";
		this.remoteURL = "";
		this.localURL = "";
		this.pages = new Vector<Page>();
		this.authors = "";
		this.releaseDate = "";
		this.updateDate = "";
	}
	
	/**
	 * Stores the arguments as given, nulls included, and keeps the caller's Vector itself, so
	 * later changes to that Vector show up in pages.
	 */
	public Chapter(String title, String id, String remoteURL, String localURL, Vector<Page> pages, String authors, String releaseDate, String updateDate){
		this.title = title;
		this.id = id;
		this.remoteURL = remoteURL;
		this.localURL = localURL;
		this.pages = pages;
		this.authors = authors;
		this.releaseDate = releaseDate;
		this.updateDate = updateDate;
	}
	
	
}
