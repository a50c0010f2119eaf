/*
 * Describes the table of search terms entered within a session. Each row holds the term, its
 * search id, creation time, session id and deletion mark. Alongside are the content URI under the
 * session authority and an identity column map.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.prisara.android.inpractice.providers.SessionProvider;

import java.util.HashMap;

public class SessionSearch implements BaseColumns {
	/**
	 * Table name
	 */
    public static final String TABLE = "sessionSearch";
    
    // Columns
    public static final String COLUMN_TERM = "term";
    /**
     * The same column name appears in the sessionPage table.
     */
    public static final String COLUMN_SEARCH_ID = "searchId";
    public static final String COLUMN_CREATED_ON = "createdOn";
    public static final String COLUMN_SESSION_ID = "sessionId";
    public static final String COLUMN_MARK_FOR_DELETION = "markForDeletion";
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
	
    public static final Uri CONTENT_URI = Uri.parse("content://"+ SessionProvider.AUTHORITY +"/search");
    
    /**
     * Maps _ID and the five declared columns to themselves; filled once when the class loads.
     */
    public static HashMap<String, String> columnMap = new HashMap<String, String>();
    static {
    	columnMap.put(SessionSearch._ID, SessionSearch._ID);
    	columnMap.put(SessionSearch.COLUMN_SEARCH_ID, SessionSearch.COLUMN_SEARCH_ID);
    	columnMap.put(SessionSearch.COLUMN_CREATED_ON, SessionSearch.COLUMN_CREATED_ON);
    	columnMap.put(SessionSearch.COLUMN_TERM, SessionSearch.COLUMN_TERM);
    	columnMap.put(SessionSearch.COLUMN_SESSION_ID, SessionSearch.COLUMN_SESSION_ID);
        columnMap.put(SessionSearch.COLUMN_MARK_FOR_DELETION, SessionSearch.COLUMN_MARK_FOR_DELETION);
    }
}
