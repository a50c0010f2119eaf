/*
 * Uploads bookmarks and session page views to a remote service and applies the server's answer
 * locally. Both methods reach the provider objects through ContentProviderClient, call their
 * direct sync methods, send the outgoing string URL-encoded in the xml parameter of a GET, and
 * release the clients before returning. syncBookmarks also merges back the server's bookmark list,
 * loading page details for ids not yet bookmarked locally. syncSessions clears local sessions only
 * after an accepted upload, and each method returns true only when its exchange succeeded.
 */
package com.prisara.android.inpractice.services;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.prisara.android.inpractice.model.Page;
import com.prisara.android.inpractice.providers.BookmarksProvider;
import com.prisara.android.inpractice.providers.InpracticeContentProvider;
import com.prisara.android.inpractice.providers.SessionProvider;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncService {
  private final static String HEADER_ERROR = "Error";
  private final static String HEADER_BOOKMARKS = "Bookmarks";
  
  private final static String SYNC_BOOKMARKS_URL = 
    "http://www.mobile-services.example/WebServices/Mobile.asmx/SyncBookmarks?xml=@xml@";
  private final static String SYNC_SESSIONS_URL = 
    "http://www.mobile-services.example/WebServices/Mobile.asmx/SyncPageViews?xml=@xml@";
  /**
   * Context used to reach the content resolver; it is kept for the object's lifetime.
   */
  private Context context;
  
  
  public SyncService(Context c) {
    this.context = c;
  }
  
  public boolean syncBookmarks() {
    boolean result = true;
    
    ContentProviderClient bookmarksClient = this.context.getContentResolver().
        acquireContentProviderClient(BookmarksProvider.AUTHORITY);
    ContentProviderClient contentClient = this.context.getContentResolver().
        acquireContentProviderClient(InpracticeContentProvider.AUTHORITY);
    // getLocalContentProvider gives the provider object itself. The casts give access to its
    // public methods that are not part of the ContentProvider interface.
    BookmarksProvider bp = (BookmarksProvider)bookmarksClient.getLocalContentProvider();
    InpracticeContentProvider op = (InpracticeContentProvider)contentClient.getLocalContentProvider();
    
    String outgoing = bp.getBookmarksToSync();
    
    // A null outgoing string counts as a failure, and no request is made.
    if (outgoing == null) {
      result = false;
    } else {
      
      try {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet();

        httpget.setURI(
          new URI(SyncService.SYNC_BOOKMARKS_URL.replace("@xml@", 
            URLEncoder.encode(outgoing)))
        );
        
        HttpResponse httpResponse = httpclient.execute(httpget);
        Log.d("SyncService",
          SyncService.SYNC_BOOKMARKS_URL.replace("@xml@", outgoing));
        Log.d("SyncService", "response = " + httpResponse.getStatusLine().getStatusCode());
        
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          Header[] errorHeaders = 
            httpResponse.getHeaders(SyncService.HEADER_ERROR);
          Header[] bookmarkHeaders = 
            httpResponse.getHeaders(SyncService.HEADER_BOOKMARKS);
          // An Error header marks the sync as failed even with status 200, and no local change is
          // made.
          if (errorHeaders.length > 0) {
            result = false;
          } else {
            String string_result = "";
            
            // Without a Bookmarks header the string stays empty, and split then yields one empty
            // id, which is looked up like any other.
            if (bookmarkHeaders.length > 0) {
              string_result = bookmarkHeaders[0].getValue();
            }

            Log.d("BookmarksScreen", "result = " + string_result);
            // The header holds page ids separated by "|"; for example, "12|40" gives ids "12" and
            // "40". The pipe is escaped because split takes a regex.
            String[] bookmarks = string_result.split("\\|");

            Vector<String> v = new Vector<String>();

            // Collects only ids with no local bookmark row, so page details are fetched just for
            // bookmarks that are new to this device.
            for (String bookmark : bookmarks) {
              Log.d("BookmarksScreen", "looking for " + bookmark);
              Cursor c1 = bp.getBookmarkByPageId(bookmark);
              if (c1.getCount() == 0) {
                Log.d("BookmarksScreen", bookmark + " not found in local bookmarks");
                v.add(bookmark);
              }
              c1.close();
            }

            Cursor c2 = op.getPagesById(v);
            // The array is sized from the cursor count and filled by cursor position, so every
            // slot is set once the loop ends.
            Page[] pages = new Page[c2.getCount()];

            while (c2.moveToNext()) {
              Page p = new Page();
              p.id = c2.getString(c2.getColumnIndex("id"));
              p.chapterId = c2.getString(c2.getColumnIndex("chapter"));
              p.title = c2.getString(c2.getColumnIndex("title"));
              p.localURL = c2.getString(c2.getColumnIndex("localURL"));
              p.remoteURL = c2.getString(c2.getColumnIndex("remoteURL"));
              pages[c2.getPosition()] = p;
            }

            c2.close();
            // Receives both the pages for the new ids and the server's full list of ids.
            bp.syncRemoteBookmarks(pages, bookmarks);
          }
        } else {
          result = false;
        }          
      } catch (Exception e) {
        e.printStackTrace();
        result = false;
      }
    }
    // Released after the try block, so the clients are returned whether or not the exchange
    // worked.
    bookmarksClient.release();
    contentClient.release();
    
    return result;
  }

  public boolean syncSessions() {
    boolean result = true;
    
    ContentProviderClient sessionClient = this.context.getContentResolver().
      acquireContentProviderClient(SessionProvider.AUTHORITY);
    SessionProvider sp = (SessionProvider)sessionClient.getLocalContentProvider();
    
    // Comes from markSessionsForSync through the provider; null means no request is made.
    String outgoing = sp.getUnsyncedSessions();
    
    if (outgoing == null) {
      result = false;
    } else {
      
      try {
        Log.d("SyncService", outgoing);
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet();
        
        httpget.setURI(
          new URI(SyncService.SYNC_SESSIONS_URL.replace("@xml@", 
            URLEncoder.encode(outgoing)))
        );
        
        HttpResponse httpResponse = httpclient.execute(httpget);
        Log.d("SyncService",
          SyncService.SYNC_SESSIONS_URL.replace("@xml@", outgoing));
        Log.d("SyncService", "response = " + httpResponse.getStatusLine().getStatusCode());
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          Header[] errorHeaders = 
            httpResponse.getHeaders(SyncService.HEADER_ERROR);
          Header[] h2 = 
            httpResponse.getAllHeaders();
          // Every response header is logged for diagnosis, but only the Error header decides the
          // outcome.
          for (Header h : h2) {
            Log.d("SyncService", h.getName() + " = " + h.getValue());
          }
          if (errorHeaders.length > 0) {
            result = false;
          } else {
            // Local session data is cleared only after a 200 response without an Error header, so
            // a failed upload leaves it in place.
            sp.clearSyncedSession();
            result = true;
          }
        } else {
          result = false;
        }          
      } catch (Exception e) {
        e.printStackTrace();
        result = false;
      }
    }
    sessionClient.release();
    
    return result;
  }
}
