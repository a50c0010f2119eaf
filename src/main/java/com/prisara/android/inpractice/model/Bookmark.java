/*
 * Names the bookmarks table columns, MIME types and content URIs, and carries one bookmark's page
 * id, chapter, title and URLs as public fields. Implementing BaseColumns adds the standard _ID and
 * _COUNT column names, and Serializable lets a whole bookmark go through Java serialization.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.prisara.android.inpractice.providers.BookmarksProvider;

import java.io.Serializable;

public class Bookmark implements BaseColumns, Serializable {
	
	private static final long serialVersionUID = 1L;


	/** URL column in database */
	public static final String COLUMN_REMOTE_URL = "remoteurl";
	/** Local URL column */
	public static final String COLUMN_LOCAL_URL = "localurl";
	/** Marked for deletion column */
	public static final String COLUMN_MARKED_FOR_DELETION = "markedForDeletion";
	/** Page id column */
	public static final String COLUMN_PAGE_ID = "pageId";
	/** Title column */
	public static final String COLUMN_TITLE = "title";
	/** Chapter column */
	public static final String COLUMN_CHAPTER = "chapter";
	/** Last updated column */
	public static final String COLUMN_LAST_UPDATED = "lastUpdated";

	public static final String CONTENT_TYPE = 
		"vnd.android.cursor.dir/com.prisara.android.inpractice";
	public static final String CONTENT_ITEM_TYPE = 
		"vnd.android.cursor.item/com.prisara.android.inpractice";

	public static final Uri CONTENT_URI = Uri.parse("content://"+ BookmarksProvider.AUTHORITY +"/bookmarks");
	/**
	 * Same path as CONTENT_URI with a literal "#" segment appended for single items.
	 */
	public static final Uri CONTENT_ITEM_URI = Uri.parse("content://"+ BookmarksProvider.AUTHORITY +"/bookmarks/#");
	
	
	/**
	 * The last-updated and marked-for-deletion columns have no matching field here.
	 */
	public String pageId;
	public String pageTitle;
	public String chapter;
	public String localUrl;
	public String remoteUrl;
	
	public Bookmark(){}

	/**
	 * Parameters come in pageId, chapter, pageTitle order, so callers pass chapter before title
	 * even though the fields are declared the other way round.
	 */
	public Bookmark(String pageId, String chapter, String pageTitle, String localUrl, String remoteUrl) {
		this.pageId = pageId;
		this.pageTitle = pageTitle;
		this.localUrl = localUrl;
		this.chapter = chapter;
		this.remoteUrl = remoteUrl;
	}

	/**
	 * Stringify for debugging purposes
	 */
	public String toString(){
		// For chapter "2", title "Dosing" and id "p7" this gives "BOOKMARK: 2 - Dosing{p7}".
		return "BOOKMARK: " + this.chapter + " - " + this.pageTitle + "{" + this.pageId + "}";
	}
}
