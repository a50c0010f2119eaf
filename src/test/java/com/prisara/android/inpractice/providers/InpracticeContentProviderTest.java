/*
 * Builds a content database of sections, chapters, pages and subpages, saves its folder as the
 * content location, and walks the provider's nested URIs. Each level is reached by appending an id
 * and the next level's name to the parent URI. The rows make every list query filter by its
 * parent: two sections, three chapters across them, three pages across two chapters and two
 * subpages.
 */
package com.prisara.android.inpractice.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.prisara.android.inpractice.AppTest;
import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.Section;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The content provider answers its section, chapter and page URIs from the content database. */
public class InpracticeContentProviderTest extends AppTest {

	private ContentResolver resolver;

	@Before
	public void makeDatabase() {
		// The location ends in a separator because the relative database path is appended to it
		// directly.
		String location = RuntimeEnvironment.getApplication().getFilesDir() + File.separator;
		new File(location + ContentDatabase.DATABASE_FOLDER).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(location + ContentDatabase.getRelativePath(), null);
		db.execSQL("CREATE TABLE sections (_id INTEGER PRIMARY KEY, title TEXT)");
		db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, section INTEGER)");
		db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, chapter INTEGER)");
		db.execSQL("CREATE TABLE subpages (_id INTEGER PRIMARY KEY, title TEXT, id TEXT, remoteURL TEXT, localURL TEXT, page INTEGER)");
		db.execSQL("INSERT INTO subpages VALUES (1, 'TNM', 'p1a', '/ch1.html#p1a', 'ch1.html#p1a', 1), (2, 'Grade', 'p2a', '/ch1.html#p2a', 'ch1.html#p2a', 2)");
		db.execSQL("INSERT INTO sections VALUES (1, 'Solid Tumors'), (2, 'Hematologic Malignancies')");
		db.execSQL("INSERT INTO chapters VALUES (1, 'Breast Cancer', 'c1', '/ch1.html', 'ch1.html', 1),"
				+ " (2, 'Lung Cancer', 'c2', '/ch2.html', 'ch2.html', 1), (3, 'Lymphoma', 'c3', '/ch3.html', 'ch3.html', 2)");
		db.execSQL("INSERT INTO pages VALUES (1, 'Staging', 'p1', '/ch1.html#p1', 'ch1.html#p1', 1),"
				+ " (2, 'Treatment', 'p2', '/ch1.html#p2', 'ch1.html#p2', 1), (3, 'Screening', 'p3', '/ch2.html#p3', 'ch2.html#p3', 2)");
		db.close();
		DataManagerLocator.locateDataManager().storeToPrefs(StoredDataManager.PREF_CONTENT_LOCATION, location);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Joins the titles of all rows with bars and closes the cursor; it reads the current row
	 * before moving, so the cursor must already be on its first row.
	 */
	private static String titles(Cursor c) {
		String titles = c.getString(c.getColumnIndex("title"));
		while (c.moveToNext()) {
			titles += "|" + c.getString(c.getColumnIndex("title"));
		}
		c.close();
		return titles;
	}

	@Test
	public void sectionsChaptersPagesAndSubpages() {
		assertEquals("Solid Tumors|Hematologic Malignancies", titles(resolver.query(Section.CONTENT_URI, null, null, null, null)));
		Uri chapters = Uri.withAppendedPath(Section.CONTENT_URI, "1/chapters");
		// Section 1 holds chapters 1 and 2; Lymphoma belongs to section 2 and must not appear.
		assertEquals("Breast Cancer|Lung Cancer", titles(resolver.query(chapters, null, null, null, null)));
		Uri pages = Uri.withAppendedPath(chapters, "1/pages");
		assertEquals("Staging|Treatment", titles(resolver.query(pages, null, null, null, null)));
		// Page 3 belongs to chapter 2 but is asked for under chapter 1's pages URI, and the
		// provider still returns it.
		Cursor page = resolver.query(Uri.withAppendedPath(pages, "3"), null, null, null, null);
		assertEquals("ch2.html#p3", page.getString(page.getColumnIndex("localURL")));
		page.close();
		// Appending 1/pages to the pages URI lists the subpages of page 1, which is only TNM.
		assertEquals("TNM", titles(resolver.query(Uri.withAppendedPath(pages, "1/pages"), null, null, null, null)));
	}

	@Test
	public void emptyResultIsNull() {
		// Section 9 has no chapters, and the provider then answers null rather than an empty
		// cursor.
		assertNull(resolver.query(Uri.withAppendedPath(Section.CONTENT_URI, "9/chapters"), null, null, null, null));
	}
}
