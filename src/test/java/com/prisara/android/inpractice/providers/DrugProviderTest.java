/*
 * Builds a small drug database in the app's files folder, saves its folder as the drug content
 * location, then queries DrugProvider by drug name alone and by drug name plus section. In the
 * rows, TextId in CcoDrugPage points to Id in DetailText, which holds the text of each section.
 */
package com.prisara.android.inpractice.providers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.prisara.android.inpractice.AppTest;
import com.prisara.android.inpractice.database.DrugDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DrugProvider answers a whole drug and one of its sections from the offline drug database. */
public class DrugProviderTest extends AppTest {

	@Test
	public void wholeDrugAndOneSection() {
		String location = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		new File(location, DrugDatabase.DATABASE_FOLDER).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(location, DrugDatabase.getRelativePath()), null);
		db.execSQL("CREATE TABLE CcoDrugPage (Id TEXT, Name TEXT, Title TEXT, TextId INTEGER, DrugName TEXT,"
				+ " PrototypeSuffix TEXT, sortOrder INTEGER)");
		db.execSQL("CREATE TABLE DetailText (Id INTEGER, Text TEXT)");
		// Rows are inserted out of sortOrder and include a PrintDosage row and a second drug, so
		// the checks cover ordering as well as which rows are left out.
		db.execSQL("INSERT INTO CcoDrugPage VALUES ('t2', 'Dosage', 'Dosage', 2, 'Tamoxifen', 'iPadDrugDosage', 2),"
				+ " ('t1', 'Indications', 'Indications', 1, 'Tamoxifen', 'iPadDrugIndications', 1),"
				+ " ('t3', 'Dosage', 'Dosage', 3, 'Tamoxifen', 'PrintDosage', 3),"
				+ " ('e1', 'Dosage', 'Dosage', 4, 'Erlotinib', 'iPadDrugDosage', 1)");
		db.execSQL("INSERT INTO DetailText VALUES (1, 'Breast cancer'), (2, '20 mg daily'), (3, 'print'), (4, '150 mg')");
		db.close();
		// The location is saved only after the database file is written and closed.
		DataManagerLocator.locateDataManager().storeToPrefs(StoredDataManager.PREF_DRUG_CONTENT_LOCATION, location);

		Cursor drug = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.withAppendedPath(DrugProvider.CONTENT_URI, "Tamoxifen"), null, null, null, null);
		// Two of Tamoxifen's three rows come back, with t3 (PrintDosage) left out, and
		// Indications, whose sortOrder is 1, comes first although it was inserted second.
		assertEquals(2, drug.getCount());
		drug.moveToFirst();
		assertEquals("Indications", drug.getString(drug.getColumnIndex("name")));
		drug.close();
		Cursor section = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.withAppendedPath(DrugProvider.CONTENT_URI, "Tamoxifen/Dosage"), null, null, null, null);
		// Tamoxifen/Dosage gives a single row, whose text, 20 mg daily, is the DetailText row with
		// id 2.
		assertEquals(1, section.getCount());
		section.moveToFirst();
		assertEquals("20 mg daily", section.getString(section.getColumnIndex("text")));
		section.close();
	}
}
