/*
 * Gives read-only access to a hierarchy of sections, chapters, pages and subpages stored in
 * ContentDatabase, with each level nested under its parent's URI. onCreate sets the authority,
 * CONTENT_URI and static matcher, and registers a StoredDataManager if none exists. It opens the
 * database only if its file exists under the content location preference. query, getPagesById and
 * getChapter each configure a SQLiteQueryBuilder for one table with a fixed projection map. Each
 * opens the database on first use when onCreate did not. BookmarksProvider calls getChapter
 * directly through a local provider client.
 */
package com.prisara.android.inpractice.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class InpracticeContentProvider extends ContentProvider {

  private static final String TAG = "InpracticeContentProvider";
  /**
   * Holds only the suffix until onCreate prepends the package name; BookmarksProvider reads the
   * prefixed value to acquire this provider.
   */
  public static String AUTHORITY = ".providers.inpracticecontentprovider";
  public static Uri CONTENT_URI;

  private static final int SECTIONS = 1;
  private static final int SECTIONS_ID = 2;
  private static final int CHAPTERS = 3;
  private static final int CHAPTERS_ID = 4;
  private static final int PAGES = 5;
  private static final int PAGES_ID = 6;
  private static final int SUBPAGES = 7;
  private static final int SUBPAGES_ID = 8;
  private static UriMatcher _uriMatcher;

  /**
   * Each map sends a column name to itself and limits which columns a caller's projection may
   * name. SQLiteQueryBuilder rejects names missing from the map, and a null projection selects all
   * of the map's values.
   */
  private static HashMap<String, String> sectionsProjectionMap;
  private static HashMap<String, String> chaptersProjectionMap;
  private static HashMap<String, String> pagesProjectionMap;
  private static HashMap<String, String> subPagesProjectionMap;

  private ContentDatabase database;

  static {
    sectionsProjectionMap = new HashMap<String, String>();
    sectionsProjectionMap.put("_id", "_id");
    sectionsProjectionMap.put("title", "title");

    chaptersProjectionMap = new HashMap<String, String>();
    chaptersProjectionMap.put("_id", "_id");
    chaptersProjectionMap.put("title", "title");
    chaptersProjectionMap.put("id", "id");
    chaptersProjectionMap.put("remoteURL", "remoteURL");
    chaptersProjectionMap.put("localURL", "localURL");

    pagesProjectionMap = new HashMap<String, String>();
    pagesProjectionMap.put("_id", "_id");
    pagesProjectionMap.put("title", "title");
    pagesProjectionMap.put("id", "id");
    pagesProjectionMap.put("remoteURL", "remoteURL");
    pagesProjectionMap.put("localURL", "localURL");
    pagesProjectionMap.put("chapter", "chapter");

    subPagesProjectionMap = new HashMap<String, String>();
    subPagesProjectionMap.put("_id", "_id");
    subPagesProjectionMap.put("title", "title");
    subPagesProjectionMap.put("id", "id");
    subPagesProjectionMap.put("remoteURL", "remoteURL");
    subPagesProjectionMap.put("localURL", "localURL");
    subPagesProjectionMap.put("page", "page");
  }

  public boolean onCreate() {
    boolean result = false;
    Context context = getContext();

    StoredDataManager dm = DataManagerLocator.locateDataManager();

    AUTHORITY = getContext().getPackageName() + AUTHORITY;
    Log.d(TAG, "AUTHORITY = " + AUTHORITY);

    CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    InpracticeContentProvider._uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Each level adds a numeric segment. In sections/2/chapters/5/pages/9 the segments are
    // sections, 2, chapters, 5, pages, 9, and the URI matches PAGES_ID.
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections", InpracticeContentProvider.SECTIONS);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#", InpracticeContentProvider.SECTIONS_ID);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters", InpracticeContentProvider.CHAPTERS);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters/#/pages",
        InpracticeContentProvider.PAGES);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters/#",
        InpracticeContentProvider.CHAPTERS_ID);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters/#/pages/#",
        InpracticeContentProvider.PAGES_ID);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters/#/pages/#/pages",
        InpracticeContentProvider.SUBPAGES);
    InpracticeContentProvider._uriMatcher.addURI(AUTHORITY, "sections/#/chapters/#/pages/#/pages/#",
        InpracticeContentProvider.SUBPAGES_ID);

    if (dm == null) {
      dm = new StoredDataManager(context);
      DataManagerLocator.registerDataManager(dm);
    }

    // The file checked is the preference value with ContentDatabase's relative path appended. If
    // that file is absent, the database stays null and onCreate returns false.
    String dbURL = dm.getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
    File f = new File(dbURL + ContentDatabase.getRelativePath());

    if (f.exists()) {
      Log.d(TAG, "database location found");

      this.database = new ContentDatabase(context, dbURL);
      result = true;
    } else {
      Log.d(TAG, "database location NOT FOUND");
    }

    return result;
  }

  public String getType(Uri uri) {
    String rc;
    // Patterns ending in a collection name return the dir type; patterns ending in a "#" id return
    // the item type.
    switch (InpracticeContentProvider._uriMatcher.match(uri)) {
    case SECTIONS:
      rc = "vnd.android.cursor.dir/com.prisara.android.inpractice";
      break;
    case SECTIONS_ID:
      rc = "vnd.android.cursor.item/com.prisara.android.inpractice";
      break;
    case CHAPTERS:
      rc = "vnd.android.cursor.dir/com.prisara.android.inpractice";
      break;
    case CHAPTERS_ID:
      rc = "vnd.android.cursor.item/com.prisara.android.inpractice";
      break;
    case PAGES:
      rc = "vnd.android.cursor.dir/com.prisara.android.inpractice";
      break;
    case PAGES_ID:
      rc = "vnd.android.cursor.item/com.prisara.android.inpractice";
      break;
    case SUBPAGES:
      rc = "vnd.android.cursor.dir/com.prisara.android.inpractice";
      break;
    case SUBPAGES_ID:
      rc = "vnd.android.cursor.item/com.prisara.android.inpractice";
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return rc;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor;
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (InpracticeContentProvider._uriMatcher.match(uri)) {
    case SECTIONS:
      qb.setTables("sections");
      qb.setProjectionMap(sectionsProjectionMap);
      break;
    case SECTIONS_ID:
      qb.setTables("sections");
      qb.setProjectionMap(sectionsProjectionMap);
      // The "#" match means this segment is digits, so sections/4 adds _id=4. SQLiteQueryBuilder
      // combines this condition with any caller selection using AND.
      qb.appendWhere("_id=" + uri.getLastPathSegment());
      break;
    case CHAPTERS:
      qb.setTables("chapters");
      qb.setProjectionMap(chaptersProjectionMap);
      // Index 1 is the section id: sections/3/chapters filters section=3.
      qb.appendWhere("section=" + uri.getPathSegments().get(1));
      break;
    case CHAPTERS_ID:
      qb.setTables("chapters");
      qb.setProjectionMap(chaptersProjectionMap);
      qb.appendWhere("_id=" + uri.getLastPathSegment());
      break;
    case PAGES:
      qb.setTables("pages");
      qb.setProjectionMap(pagesProjectionMap);
      // Index 3 is the chapter id: sections/2/chapters/5/pages filters chapter=5.
      qb.appendWhere("chapter=" + uri.getPathSegments().get(3));
      break;
    case PAGES_ID:
      qb.setTables("pages");
      qb.setProjectionMap(pagesProjectionMap);
      qb.appendWhere("_id=" + uri.getLastPathSegment());
      break;
    case SUBPAGES:
      qb.setTables("subpages");
      qb.setProjectionMap(subPagesProjectionMap);
      // Index 5 is the parent page id: .../pages/9/pages filters page=9.
      qb.appendWhere("page=" + uri.getPathSegments().get(5));
      break;
    case SUBPAGES_ID:
      qb.setTables("subpages");
      qb.setProjectionMap(subPagesProjectionMap);
      qb.appendWhere("_id=" + uri.getLastPathSegment());
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // Read on every call but used only when the database has not been opened yet.
    String dbLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
    if (this.database == null) {
      this.database = new ContentDatabase(getContext(), dbLocation);
    }

    cursor = this.database.query(qb, projection, selection, selectionArgs, sortOrder);

    // An empty result is reported as null instead of an empty cursor, so callers must handle null.
    // A returned cursor is already on its first row.
    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }

    return cursor;
  }

  /**
   * Looks pages up by their id column rather than _id, with no caller projection, so all mapped
   * page columns come back.
   */
  public Cursor getPagesById(Vector<String> pageIds) {
    String where = "id in ";
    String where2 = "(";
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("pages");
    qb.setProjectionMap(pagesProjectionMap);

    if (pageIds.size() > 0) {
      // Quoting makes each id a literal, so ["a","b"] yields id in ('a','b'). An empty vector
      // yields id in (''), which matches only pages whose id is empty.
      for (String pageId : pageIds) {
        // quotes are doubled so ids stay SQL string literals
        where2 += "'" + String.valueOf(pageId).replace("'", "''") + "',";
      }

      // Drops the trailing comma left by the loop.
      where2 = where2.substring(0, where2.length() - 1);
    } else {
      where2 += "''";
    }
    where2 += ")";

    String dbLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
    if (this.database == null) {
      this.database = new ContentDatabase(getContext(), dbLocation);
    }

    // Unlike query, this cursor is neither positioned nor turned into null when it is empty.
    return this.database.query(qb, null, where + where2, null, null);
  }

  public Cursor getChapter(String id) {
    // The id is bound as a selection argument and compared with _id. The caller positions the
    // cursor itself, as BookmarksProvider does with moveToFirst.
    String where = "_id=?";
    String[] whereArgs = {id};
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("chapters");
    qb.setProjectionMap(chaptersProjectionMap);

    String dbLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
    if (this.database == null) {
      this.database = new ContentDatabase(getContext(), dbLocation);
    }

    return this.database.query(qb, null, where, whereArgs, null);
  }

  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Changes nothing and reports zero rows, while insert and delete throw instead.
    return 0;
  }
}
