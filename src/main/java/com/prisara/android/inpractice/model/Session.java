/*
 * Names the session table, its columns and content URI under the session provider's authority,
 * plus a map from each column name to itself.
 */
package com.prisara.android.inpractice.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.prisara.android.inpractice.providers.SessionProvider;

import java.util.HashMap;

public class Session implements BaseColumns {
	/**
	 * Application 
	 */
	public static String APP = "";
	/**
	 * Table name
	 */
    public static final String TABLE = "session";
    
    // Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATED_ON = "createdOn";
    public static final String COLUMN_MARK_FOR_DELETION = "markForDeletion";
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.prisara.android.inpractice";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.prisara.android.inpractice";
	
    public static final Uri CONTENT_URI = Uri.parse("content://"+ SessionProvider.AUTHORITY +"/sessions");
    
    /**
     * Public and mutable, filled once by the static block when the class loads.
     */
    public static HashMap<String, String> columnMap = new HashMap<String, String>();
    static {
    	columnMap.put(Session._ID, Session._ID);
    	// The "id" column is separate from BaseColumns._ID, whose value is "_id", so both are in
    	// the map.
    	columnMap.put(Session.COLUMN_ID, Session.COLUMN_ID);
    	columnMap.put(Session.COLUMN_CREATED_ON, Session.COLUMN_CREATED_ON);
        columnMap.put(Session.COLUMN_MARK_FOR_DELETION, Session.COLUMN_MARK_FOR_DELETION);
    }
}
