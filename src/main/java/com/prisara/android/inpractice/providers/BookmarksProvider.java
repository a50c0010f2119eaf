/*
 * Serves bookmark rows from BookmarksDatabase through a content provider and reconciles them with
 * a list of remote pages. onCreate prefixes the package name to AUTHORITY and builds the static
 * UriMatcher, and getType and query both depend on it. insert refuses a second bookmark for the
 * same pageId, and delete hands the last path segment to markBookmarkForDeletion.
 * syncRemoteBookmarks first deletes rows whose pageId is absent from the given list, then adds one
 * row per remote page, taking each chapter title from InpracticeContentProvider.
 */
package com.prisara.android.inpractice.providers;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.prisara.android.inpractice.database.BookmarksDatabase;
import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.model.Page;

public class BookmarksProvider extends ContentProvider {
  /**
   * Holds only the suffix until onCreate prepends the package name, so a read before onCreate sees
   * the bare suffix.
   */
  public static String AUTHORITY = ".providers.bookmarksprovider";
  private static UriMatcher uriMatcher;
  private static final int BOOKMARKS = 1;
  private static final int BOOKMARKS_ITEM = 2;
  private static final String TAG = "BookmarksProvider";

  private BookmarksDatabase db;

  public boolean onCreate() {

    AUTHORITY = getContext().getPackageName() + AUTHORITY;

    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // "bookmarks" matches the whole list and "bookmarks/#" one numeric row id, so bookmarks/7
    // gives BOOKMARKS_ITEM.
    uriMatcher.addURI(AUTHORITY, "bookmarks", BOOKMARKS);
    uriMatcher.addURI(AUTHORITY, "bookmarks/#", BOOKMARKS_ITEM);

    db = new BookmarksDatabase(getContext());

    return true;
  }

  public String getType(Uri uri) {
    String result;

    switch (uriMatcher.match(uri)) {
    case BOOKMARKS:
      result = "vnd.android.cursor.dir/com.prisara.android.inpractice";
      break;
    case BOOKMARKS_ITEM:
      result = "vnd.android.cursor.item/com.prisara.android.inpractice";
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    return result;
  }

  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Neither the selection nor the URI's match type is consulted: for bookmarks/7 the value "7"
    // is passed on, and the database's count is returned.
    return db.markBookmarkForDeletion(uri.getLastPathSegment());
  }

  public Uri insert(Uri uri, ContentValues values) {

    String pageId = values.getAsString("pageId");
    // This lookup by pageId is the duplicate check; its cursor is closed on every exit path below.
    Cursor cursor = db.getBookmarkByPageId(pageId);

    Log.d(TAG, "pageId = " + pageId);
    Log.d(TAG, "count = " + cursor.getCount());

    // if cursor.getCount is not 0, then it exists, so no need to bookmark it
    if (cursor.getCount() != 0) {
      cursor.close();
      throw new SQLException("This bookmark already exists");
    }

    // Only a positive row id counts as success. The new URI is built from Bookmark.CONTENT_URI,
    // not from the incoming uri, and observers of that URI are notified.
    long rowId = db.addBookmark(values);

    if (rowId > 0) {
      Uri newUri = ContentUris.withAppendedId(Bookmark.CONTENT_URI, rowId);
      getContext().getContentResolver().notifyChange(newUri, null);
      cursor.close();
      return newUri;
    }

    cursor.close();

    throw new SQLException("Failed to insert row into " + uri);
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor;

    // Projection, selection and sortOrder are ignored; each match picks a fixed database call.
    switch (BookmarksProvider.uriMatcher.match(uri)) {
    case BOOKMARKS:
      cursor = db.getBookmarks();
      break;
    case BOOKMARKS_ITEM:
      cursor = db.getBookmark(uri.getLastPathSegment());
      break;
    default:
      throw new IllegalArgumentException("Unknown Uri: " + uri);
    }

    return cursor;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  public String getBookmarksToSync() {
    return db.getBookmarksToSync();
  }

  public Cursor getBookmarkByPageId(String pageId) {
    return db.getBookmarkByPageId(pageId);
  }
  
  public boolean syncRemoteBookmarks(Page[] pages, String[] currentBookmarks) {

    // delete all bookmarks with pageIds not in the list of currentBookmarks
    String where = "NOT pageId IN ";
    String where2 = "(";
    
    // Builds the IN list from the ids, so {"a","b"} gives NOT pageId IN ('a','b'). An empty array
    // gives IN (''), which selects every row whose pageId is not the empty string.
    if (currentBookmarks.length > 0) {
      for (String s : currentBookmarks) {
        // quotes are doubled so ids stay SQL string literals
        where2 += "'" + String.valueOf(s).replace("'", "''") + "',";
      }

      // remove trailing comma
      where2 = where2.substring(0, where2.length()-1);
    } else {
      where2 += "''";
    }
    where2 += ")";
    
    Cursor cursor = db.query(where + where2, null);
    while (cursor.moveToNext()) {
      Log.d(TAG, cursor.getString(cursor.getColumnIndex("pageId")));
      // Each selected row is removed by its _id, one call per row.
      db.deleteBookmark(cursor.getString(cursor.getColumnIndex("_id")));
    }
    cursor.close();

    Log.d(TAG, "pageCursor.count = " + pages.length);

    // The cast to InpracticeContentProvider only works when that provider runs in this process,
    // because getLocalContentProvider returns an object only for a local provider. The client is
    // released after the loop.
    ContentProviderClient client = getContext().getContentResolver()
        .acquireContentProviderClient(InpracticeContentProvider.AUTHORITY);
    InpracticeContentProvider cp = (InpracticeContentProvider) client.getLocalContentProvider();

    // add the remote pages to the bookmarks database
    for (Page p : pages) {
      Log.d(TAG, "adding " + p.id);
      Cursor c = cp.getChapter(p.chapterId);
      ContentValues cv = new ContentValues();

      // The chapter title comes from the first row of getChapter. Each new row starts with
      // markedForDeletion set to 0.
      c.moveToFirst();
      cv.put("pageId", p.id);
      cv.put("chapter", c.getString(c.getColumnIndex("title")));
      cv.put("title", p.title);
      cv.put("localurl", p.localURL);
      cv.put("remoteurl", p.remoteURL);
      cv.put("markedForDeletion", 0);
      c.close();

      db.addBookmark(cv);
    }
    client.release();

    // Returns true whenever no exception was thrown; the addBookmark results are not checked.
    return true;
  }

}
