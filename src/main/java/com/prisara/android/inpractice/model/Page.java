/*
 * Holds a page of a chapter, its URLs and its sub-pages, which are Page objects in turn, forming a
 * tree. Also defines column names and content URIs nested under the chapter URI.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;

import java.util.Vector;

public class Page {
	
	public static final String CHAPTER = "chapter";
	public static final String PAGE = "page";
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String REMOTEURL = "remoteURL";
	public static final String LOCALURL = "localURL";
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
		
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Chapter.CONTENT_URI, "/#/pages");
	/**
	 * Adds a further "/#/pages" to CONTENT_URI, addressing the sub-pages of a page one level
	 * deeper.
	 */
	public static final Uri SUBPAGES_CONTENT_URI = Uri.withAppendedPath(Page.CONTENT_URI, "/#/pages");
	
	public String title;
	/**
	 * Neither constructor sets chapterId, so it stays null until assigned.
	 */
	public String chapterId;
	public String id;
	public String remoteURL;
	public String localURL;
	public Vector<Page> pages;
	
	public Page(){
		this.title = "";
		this.id = "";
		this.remoteURL = "";
		this.localURL = "";
		this.pages = new Vector<Page>();
	}
	
	public Page(String title,  String id, String remoteURL, String localURL, Vector<Page> pages){
		this.title = title;
		this.id = id;
		this.remoteURL = remoteURL;
		this.localURL = localURL;
		this.pages = pages;
	}
}
