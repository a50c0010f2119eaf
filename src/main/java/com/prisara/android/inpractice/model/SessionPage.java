/*
 * Describes the table of pages recorded within a session. Each row carries a UUID, a page id, a
 * creation time, a search id, a session id and a deletion mark. Alongside are its content URI and
 * an identity column map.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.prisara.android.inpractice.providers.SessionProvider;

import java.util.HashMap;

public class SessionPage implements BaseColumns {
	/**
	 * Table name
	 */
    public static final String TABLE = "sessionPage";
    
    // Columns
    public static final String COLUMN_UUID = "UUID";
    public static final String COLUMN_PAGE_ID = "pageID";
    /**
     * This table's creation column is named "created", while Session and SessionSearch use
     * "createdOn".
     */
    public static final String COLUMN_CREATED_ON = "created";
    public static final String COLUMN_SEARCH_ID = "searchId";
    public static final String COLUMN_SESSION_ID = "sessionId";
    public static final String COLUMN_MARK_FOR_DELETION = "markForDeletion";
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
	
    /**
     * Same authority as sessions and searches, under the "pages" path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+ SessionProvider.AUTHORITY +"/pages");
    
    /**
     * Maps each of the seven column names, _ID included, to itself; filled once when the class
     * loads.
     */
    public static HashMap<String, String> columnMap = new HashMap<String, String>();
    static {
    	columnMap.put(SessionPage._ID, SessionPage._ID);
    	columnMap.put(SessionPage.COLUMN_UUID, SessionPage.COLUMN_UUID);
    	columnMap.put(SessionPage.COLUMN_PAGE_ID, SessionPage.COLUMN_PAGE_ID);
    	columnMap.put(SessionPage.COLUMN_CREATED_ON, SessionPage.COLUMN_CREATED_ON);
    	columnMap.put(SessionPage.COLUMN_SEARCH_ID, SessionPage.COLUMN_SEARCH_ID);
    	columnMap.put(SessionPage.COLUMN_SESSION_ID, SessionPage.COLUMN_SESSION_ID);
        columnMap.put(SessionPage.COLUMN_MARK_FOR_DELETION, SessionPage.COLUMN_MARK_FOR_DELETION);
    }
}
