/*
 * Configures the shared app code for the oncology edition by overwriting static fields of other
 * classes. It maps the generic home screen name to OncologyHomeScreen and points the content
 * database and its downloads at oncology locations. It also gives the stored-preference keys
 * oncology names and sets the app identifiers and search URL templates. Because these are
 * process-wide statics, code that reads them before initAppLocators runs sees whatever values they
 * held earlier.
 */
package com.prisara.android.inpractice.oncology;

import android.os.Environment;

import com.prisara.android.inpractice.SplashScreen;
import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.model.Session;
import com.prisara.android.inpractice.services.AuthenticationService;
import com.prisara.android.inpractice.services.SearchService;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.ClassLocator;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;

public class OncologySplashScreen extends SplashScreen {

    @Override
    protected void initAppLocators() {
        
        ClassLocator.registerClass("com.prisara.android.inpractice.HomeScreen", "com.prisara.android.inpractice.oncology.OncologyHomeScreen");
        
        // File.separator is "/" on Android, so these joins produce well-formed URL paths.
        ContentDatabase.REMOTE_FILE = "https://s3.amazonaws.com/example-content-bucket" + File.separator + "oncology" + File.separator + "Oncology.db";
        ContentDatabase.REMOTE_CONTENT_FILE = "https://s3.amazonaws.com/example-content-bucket" + File.separator + "oncology" + File.separator + "Oncology.zip";
        // With a data directory of "/data", this gives
        // "/data/data/com.prisara.android.inpractice/databases".
        ContentDatabase.DB_LOCATION = Environment.getDataDirectory() + File.separator + "data" + File.separator + "com.prisara.android.inpractice" + File.separator + "databases";
        ContentDatabase.DATABASE_FOLDER = "oncology";
        ContentDatabase.DATABASE_NAME = "oncology.db";
        ContentDatabase.DATABASE_VERSION = 4;
        ContentDatabase.DATABASE_UPDATE_DATE = "Aug 3, 2011";
        
        // Keys with distinct names keep the oncology database version, last sync and first-run
        // values apart from values stored under other key names.
        StoredDataManager.PREF_DB_VERSION = "prefOncologyDBVersion";
        StoredDataManager.PREF_LAST_SYNC = "prefOncologyLastSync";
        StoredDataManager.PREF_FIRST_RUN = "prefOncologyFirstRun";
        
        Session.APP = "oncology_android";
        
        AuthenticationService.PARAM_APP = "app=ONCOLOGY_ANDROID";
        
        // The @queryString@, @startNum@ and @count@ markers are placeholders held in the template
        // text and are left unfilled here.
        SearchService.TEXTBOOK_SERACH_URL = "http://203.0.113.10/search?q=@queryString@&client=www&output=xml_no_dtd&getfields=guid.chapter&start=@startNum@&num=@count@&app=ONCOLOGY_IPHONE&site=textbook_oncology";
        SearchService.DRUG_SEARCH_URL = "http://203.0.113.10/search?q=@queryString@&client=www&output=xml_no_dtd&site=drug&getfields=guid.title&start=@startNum@&num=@count@&set=MobileOncology";
        SearchService.GUIDELINES_SEARCH_URL = "http://www.medref.example/WebServices/Mobile.asmx/GuidelineSearch?term=@queryString@&start=@startNum@&num=@count@&set=MobileOncology";
        SearchService.PUBMED_SEARCH_URL = "http://www.medref.example/WebServices/Mobile.asmx/PubMedSearch?term=@queryString@&start=@startNum@&num=@count@&set=MobileOncology";
        
        AppStorageUtil.APP_RELATIVE_PATH = "oncology";
    }

}
