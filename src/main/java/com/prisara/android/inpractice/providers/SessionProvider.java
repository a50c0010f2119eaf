/*
 * Exposes the session, page-view and search tables of SessionDatabase as a content provider.
 * onCreate builds the URI table under an authority prefixed with the package name, query maps each
 * URI to a table and its column map, and insert either starts a session or adds a page or search
 * row. Update and delete are refused. Instead, SyncService reaches this instance directly and
 * calls getUnsyncedSessions and then clearSyncedSession, which is why those two are public methods
 * rather than URI operations.
 */
package com.prisara.android.inpractice.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisara.android.inpractice.database.SessionDatabase;
import com.prisara.android.inpractice.model.Session;
import com.prisara.android.inpractice.model.SessionPage;
import com.prisara.android.inpractice.model.SessionSearch;

public class SessionProvider extends ContentProvider {
  /**
   * Holds only the suffix until onCreate prepends the package name. For example, package "a.b"
   * gives "a.b.providers.sessionprovider", and the matcher and callers use that completed value.
   */
  public static String AUTHORITY = ".providers.sessionprovider";
  
  private final static String TAG = "SessionProvider";
    
  /**
   * Static and rebuilt in onCreate. A URI that fits no pattern matches as NO_MATCH and falls into
   * the default branch of each switch, which throws IllegalArgumentException.
   */
  private static UriMatcher uriMatcher;
  
  /**
   * Match codes: the odd values address a whole table, and the even values address one row by the
   * numeric id in the last path segment.
   */
  private static final int SESSIONS = 1;
  private static final int SESSION_ITEM = 2;
  private static final int PAGES = 3;
  private static final int PAGE_ITEM = 4;
  private static final int SEARCH = 5;
  private static final int SEARCH_ITEM = 6;
  
  private SessionDatabase db;
    
  @Override
  public boolean onCreate() {
    
    SessionProvider.AUTHORITY = this.getContext().getPackageName() + SessionProvider.AUTHORITY;
    // The # in the item patterns matches only a numeric segment, so a URI such as "sessions/abc"
    // does not match and is rejected.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "sessions", SESSIONS);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "sessions/#", SESSION_ITEM);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "pages", PAGES);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "pages/#", PAGE_ITEM);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "search", SEARCH);
    uriMatcher.addURI(SessionProvider.AUTHORITY, "search/#", SEARCH_ITEM);
    
    db = new SessionDatabase(this.getContext());
    
    return true;
  }
  
  @Override 
  public String getType(Uri uri) { 
    String t = null;
    // Every collection URI reports the same dir type and every item URI the same item type, so the
    // MIME type does not tell the three tables apart.
    switch(uriMatcher.match(uri)) {
      case SESSIONS: 
        t = "vnd.android.cursor.dir/com.prisara.android.inpractice";
        break;
      case SESSION_ITEM:
        t = "vnd.android.cursor.item/com.prisara.android.inpractice";
        break;
      case PAGES: 
        t = "vnd.android.cursor.dir/com.prisara.android.inpractice";
        break;
      case PAGE_ITEM:
        t = "vnd.android.cursor.item/com.prisara.android.inpractice";
        break;
      case SEARCH: 
        t = "vnd.android.cursor.dir/com.prisara.android.inpractice";
        break;
      case SEARCH_ITEM:
        t = "vnd.android.cursor.item/com.prisara.android.inpractice";
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return t;
  }
  
  @Override 
  public Cursor query(Uri uri, String[] projection, String selection, 
    String[] selectionArgs, String sortOrder) {
    Cursor c = null;
    int match = uriMatcher.match(uri);
    if (match == SESSION_ITEM || match == PAGE_ITEM || match == SEARCH_ITEM) {
      // An item address selects its own row, within any selection the caller adds.
      String[] args = selectionArgs == null ? new String[0] : selectionArgs;
      // Example: "sessions/7" with selection "x = ?" and args ["a"] becomes "_id = ? AND (x = ?)"
      // with args ["7", "a"]. The id goes first because its placeholder comes first.
      selectionArgs = new String[args.length + 1];
      selectionArgs[0] = uri.getLastPathSegment();
      System.arraycopy(args, 0, selectionArgs, 1, args.length);
      selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }
    // projection and sortOrder are not passed on; the model class's column map decides which
    // columns come back.
    switch(match) {
      case SESSIONS: 
      case SESSION_ITEM: 
        c = db.query("session", Session.columnMap, 
          selection, selectionArgs);
        break;
      case PAGES: case PAGE_ITEM: 
        c = db.query("sessionPage", SessionPage.columnMap, 
          selection, selectionArgs);
        break;
      case SEARCH: 
      case SEARCH_ITEM: 
        c = db.query("sessionSearch", SessionSearch.columnMap, 
          selection, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return c;
  }
  
  @Override 
  public Uri insert(Uri uri, ContentValues values) {
    Uri resultUri = null;
    switch(uriMatcher.match(uri)) {
      case SESSIONS: 
        // Posting to "sessions" ignores the supplied values. The id returned by startSession
        // becomes the last segment of the result, e.g. ".../sessions/12".
        long sessionId = db.startSession();
        resultUri = ContentUris.withAppendedId(uri, sessionId);
        break;
      case PAGES: 
        // Page and search rows share one database call that takes the table name. Item URIs are
        // not accepted for insert and fall to the default branch.
        long pageId = db.addToSession("sessionPage", values);
        resultUri = ContentUris.withAppendedId(uri, pageId);
        break;
      case SEARCH: 
        long searchId = db.addToSession("sessionSearch", values);
        resultUri = ContentUris.withAppendedId(uri, searchId);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return resultUri;
  }
  
  @Override 
  public int update(Uri uri, ContentValues values, String selection, 
    String[] selectionArgs) {
    // No row is ever changed through the provider; this throws for every URI.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Returns whatever markSessionsForSync builds. SyncService sends the string when it is not null.
   */
  public String getUnsyncedSessions() {
    return db.markSessionsForSync();
  }
  
  @Override 
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
  
  /**
   * SyncService calls this only after the server accepts an upload. It returns the count reported
   * by clearSessionData.
   */
  public int clearSyncedSession() {
    return db.clearSessionData();
  }
}
