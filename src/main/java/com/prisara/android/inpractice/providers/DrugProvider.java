/*
 * Exposes drug records from DrugDatabase read-only, addressed by a drug segment in the URI and an
 * optional section segment after it. onCreate sets the authority, CONTENT_URI and matcher, and
 * registers a StoredDataManager if the locator has none. It opens the database only when
 * InstallUtil reports drug content installed, and returns false otherwise. When onCreate did not
 * open the database, query opens it on first use from the stored location preference, then maps
 * each matched URI to a getDrug call. insert, delete and update always throw
 * UnsupportedOperationException.
 */
package com.prisara.android.inpractice.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisara.android.inpractice.database.DrugDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.util.List;

public class DrugProvider extends ContentProvider {
    private static final String TAG = "DrugProvider";
    public static String AUTHORITY = ".providers.drugprovider";

    private static final int DRUG_ITEM = 1;
    private static final int DRUG_ITEM_PHARMACOLOGY = 2;
    private static final int DRUG_ITEM_DOSAGE = 3;
    private static final int DRUG_ITEM_WARNINGS = 4;
    private static final int DRUG_ITEM_DRUG_INTERACTIONS = 5;
    private static final int DRUG_ITEM_DISEASE_INTERACTIONS = 6;
    private static final int DRUG_ITEM_ADVERSE_EFFECTS = 7;
    private static final int DRUG_ITEM_IMAGES = 8;

    /**
     * Static and assigned in onCreate; getType and query rely on onCreate having run first.
     */
    private static UriMatcher _uriMatcher;
    public static Uri CONTENT_URI;

    private DrugDatabase drugDatabase;
    private String dbLocation;

    public boolean onCreate() {

	AUTHORITY = getContext().getPackageName() + AUTHORITY;

	CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/drug");
	_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// The "*" matches exactly one segment, so drug/X gives DRUG_ITEM and drug/X/Dosage gives
	// DRUG_ITEM_DOSAGE. Section names must match the text exactly, including case.
	_uriMatcher.addURI(AUTHORITY, "drug/*", DRUG_ITEM);
	_uriMatcher.addURI(AUTHORITY, "drug/*/Pharmacology", DRUG_ITEM_PHARMACOLOGY);
	_uriMatcher.addURI(AUTHORITY, "drug/*/Dosage", DRUG_ITEM_DOSAGE);
	_uriMatcher.addURI(AUTHORITY, "drug/*/Warnings", DRUG_ITEM_WARNINGS);
	_uriMatcher.addURI(AUTHORITY, "drug/*/DrugDrugInteractions", DRUG_ITEM_DRUG_INTERACTIONS);
	_uriMatcher.addURI(AUTHORITY, "drug/*/DrugDiseaseInteractions", DRUG_ITEM_DISEASE_INTERACTIONS);
	_uriMatcher.addURI(AUTHORITY, "drug/*/AdverseEffects", DRUG_ITEM_ADVERSE_EFFECTS);
	_uriMatcher.addURI(AUTHORITY, "drug/*/Images", DRUG_ITEM_IMAGES);

	StoredDataManager manager = DataManagerLocator.locateDataManager();
	Context ctx = getContext();
	// Registers a new manager only when the locator has none, so the lookup on the preference
	// below does not run against null.
	if (manager == null) {
	    manager = new StoredDataManager(ctx);
	    DataManagerLocator.registerDataManager(manager);
	}

	// The location is read again in query before a lazy open, so a preference change made before
	// first use is picked up there.
	dbLocation = DataManagerLocator.locateDataManager().getFromPrefs("prefDrugContentLocation");
	boolean success = false;

	// Without installed drug content the database stays null and onCreate returns false.
	if (InstallUtil.isDrugContentInstalled(ctx)) {
	    drugDatabase = new DrugDatabase(ctx, dbLocation);
	    success = true;
	}

	return success;
    }

    /**
     * get URI type
     */
    public String getType(Uri uri) {

	// Every matched pattern maps to the same single-item type; a URI that matches nothing falls
	// out of the switch to the exception.
	switch (_uriMatcher.match(uri)) {

	case DRUG_ITEM:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_PHARMACOLOGY:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_DOSAGE:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_WARNINGS:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_DRUG_INTERACTIONS:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_DISEASE_INTERACTIONS:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_ADVERSE_EFFECTS:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	case DRUG_ITEM_IMAGES:
	    return "vnd.android.cursor.item/com.prisara.android.inpractice";
	}

	throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * query database
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	
	
	// For drug/X the drug key is the last segment, while for drug/X/Warnings it is second to last:
	// with three segments that is index 1.
	List<String> list = uri.getPathSegments();

	// This lazy open does not check InstallUtil; it uses whatever location the preference holds.
	if (drugDatabase == null) {
	    dbLocation = DataManagerLocator.locateDataManager().getFromPrefs("prefDrugContentLocation");
	    drugDatabase = new DrugDatabase(getContext(), dbLocation);
	}

	Cursor cursor = null;
	switch (_uriMatcher.match(uri)) {
	case DRUG_ITEM:
	    // The one-argument getDrug gets no section name. Every other case passes the section name
	    // that its URI pattern matched.
	    cursor = drugDatabase.getDrug(list.get(list.size() - 1));
	    break;
	case DRUG_ITEM_PHARMACOLOGY:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "Pharmacology");
	    break;
	case DRUG_ITEM_DOSAGE:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "Dosage");
	    break;
	case DRUG_ITEM_WARNINGS:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "Warnings");
	    break;
	case DRUG_ITEM_DRUG_INTERACTIONS:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "DrugDrugInteractions");
	    break;
	case DRUG_ITEM_DISEASE_INTERACTIONS:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "DrugDiseaseInteractions");
	    break;
	case DRUG_ITEM_ADVERSE_EFFECTS:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "AdverseEffects");
	    break;
	case DRUG_ITEM_IMAGES:
	    cursor = drugDatabase.getDrug(list.get(list.size() - 2), "Images");
	    break;
	default:
	    throw new IllegalArgumentException("Unknown URI " + uri);
	}

	// The cursor is returned as getDrug produced it, without being moved or checked for rows.
	return cursor;
    }

    public Uri insert(Uri uri, ContentValues values) {
	throw new UnsupportedOperationException();
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException();
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException();
    }
}
