/*
 * Runs a keyword search across four categories: it fills a per-category URL template, fetches it
 * over HTTP and hands the response body to a single SearchResults object that accumulates every
 * category. The all-category search calls the paged search four times with start 0 and count 3, so
 * all categories land in the same object; clearResults replaces that object before a new query. A
 * working flag is set for the duration of each request so callers can poll isBusy.
 */
package com.prisara.android.inpractice.services;

import android.util.Log;

import com.prisara.android.inpractice.model.SearchResults;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class SearchService implements Serializable {
  private static final long serialVersionUID = 8L;
  
  /*
   * URL templates for each search category; @queryString@, @startNum@ and
   * @count@ are replaced before the request is made.
   */
  public static String TEXTBOOK_SERACH_URL = 
    "";
  public static String DRUG_SEARCH_URL = 
    "";
  public static String GUIDELINES_SEARCH_URL = 
    "";
  public static String PUBMED_SEARCH_URL = 
    "";
  
  private final static String HEADER_ERROR = "Error";
  /*
   * This is used to differentiate the types of search results.
   */
  public final static String RESULT_CATEGORY_TEXTBOOK = "textbook";
  public final static String RESULT_CATEGORY_DRUG = "drug";
  public final static String RESULT_CATEGORY_GUIDELINE = "guideline";
  public final static String RESULT_CATEGORY_PUBMED = "pubmed";
  
  /**
   * These enum constants share names with the string constants above but are separate values.
   * search picks the URL template and charset by comparing against them.
   */
  public enum Category {
    RESULT_CATEGORY_TEXTBOOK, RESULT_CATEGORY_DRUG, 
      RESULT_CATEGORY_GUIDELINE, RESULT_CATEGORY_PUBMED
  }
  
  /*
   * Stores the results of the search.
   */
  private SearchResults results;
  
  /*
   * We need to mark ourselves as busy so other objects don't attempt another search while one is running.
   */
  private boolean working;
  
  /*
   * Constructor
   */
  public SearchService() {
    this.results = new SearchResults();
  }
  
  /*
   * Signals whether a search is currently running.
   */
  public boolean isBusy() {
    return this.working;
  }
  
  /*
   * Creates a new SearchResults object to clear out the previous search.
   */
  public void clearResults() {
    this.results = new SearchResults();
  }
  
  /*
   * Search and return the results.
   */
  public SearchResults search(String queryString) 
      throws org.apache.http.HttpException {
    // If one category fails on the network or with a bad status, the error is printed and the next
    // category still runs. An Error header, however, throws HttpException out of this method and
    // skips the remaining categories.
    this.search(queryString, Category.RESULT_CATEGORY_TEXTBOOK, 0, 3);
    this.search(queryString, Category.RESULT_CATEGORY_DRUG, 0, 3);
    this.search(queryString, Category.RESULT_CATEGORY_GUIDELINE, 0, 3);
    this.search(queryString, Category.RESULT_CATEGORY_PUBMED, 0, 3);
    return this.results;
  }
  
  public SearchResults search(String queryString, Category cat, int startNum, int count)
      throws org.apache.http.HttpException {
    String urlTemplate = "";
    // Charset handed to the parser: iso-8859-1 for textbook and drug responses, utf-8 for
    // guideline and pubmed responses.
    String encoding = "iso-8859-1";
    
    // Encoded once and used by whichever template is chosen. For example, "heart failure" becomes
    // "heart+failure".
    String encodedQuery = URLEncoder.encode(queryString);
    
    this.working = true;
    
    if  (cat.equals(Category.RESULT_CATEGORY_TEXTBOOK)) {
      urlTemplate = SearchService.TEXTBOOK_SERACH_URL;
      // replace substitutes every occurrence of each placeholder. For example, startNum 0 and
      // count 3 fill @startNum@ and @count@ with "0" and "3".
      urlTemplate = 
        urlTemplate.replace("@queryString@", encodedQuery).
          replace("@startNum@", Integer.toString(startNum)).replace("@count@", Integer.toString(count));
      encoding = "iso-8859-1";
    } else if  (cat.equals(Category.RESULT_CATEGORY_DRUG)) {
      urlTemplate = SearchService.DRUG_SEARCH_URL;
      urlTemplate = 
        urlTemplate.replace("@queryString@", encodedQuery).
          replace("@startNum@", Integer.toString(startNum)).replace("@count@", Integer.toString(count));
      encoding = "iso-8859-1";
    } else if  (cat.equals(Category.RESULT_CATEGORY_GUIDELINE)) {
      urlTemplate = SearchService.GUIDELINES_SEARCH_URL;
      urlTemplate = 
        urlTemplate.replace("@queryString@", encodedQuery).
          replace("@startNum@", Integer.toString(startNum)).replace("@count@", Integer.toString(count));
      encoding = "utf-8";
    } else if  (cat.equals(Category.RESULT_CATEGORY_PUBMED)) {
      urlTemplate = SearchService.PUBMED_SEARCH_URL;
      urlTemplate = 
        urlTemplate.replace("@queryString@", encodedQuery).
          replace("@startNum@", Integer.toString(startNum)).replace("@count@", Integer.toString(count));
      encoding = "utf-8";
    }
    
    // A status other than 200 becomes an IOException that is caught below, so the method then
    // returns the results unchanged.
    try {
      HttpClient httpclient = new DefaultHttpClient();
      Log.d("SearchService", urlTemplate);
      HttpGet httpget = new HttpGet();
    
      httpget.setURI(
        new URI(urlTemplate)
      );
      
      HttpResponse httpResponse = httpclient.execute(httpget);
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        Header[] errorHeaders = 
          httpResponse.getHeaders(SearchService.HEADER_ERROR);
        if (errorHeaders.length > 0) {
          throw new HttpException(errorHeaders[0].getValue());
        } else {
          InputSource is = new InputSource(httpResponse.getEntity().getContent());
          is.setEncoding(encoding);
          // The response stream and its category go straight to addResults; the body is not read
          // here.
          results.addResults(is, cat);
        }
      } else {
        throw new IOException();
      }
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Clears the flag on every exit, including when an HttpException propagates to the caller.
      this.working = false;
    }
    
    // Returns the shared object, the same one getResults and later searches use, not just this
    // category's results.
    return this.results;
  }
  
  /*
   * Return the results.
   */
  public SearchResults getResults() {
    return this.results;
  }
}
