/*
 * Signs a user in, or registers a new account, against a remote web service using one HTTP GET
 * that carries the form fields as query parameters. On success it stores the returned user id and
 * hash through the located StoredDataManager, and logout removes those same two preferences.
 * authorize and register follow one path: build the URL, require status 200, reject any Error
 * header, require Id and Hash headers, then store both. Failures are never thrown to the caller;
 * the methods return false and leave the message in errorMessage.
 */
package com.prisara.android.inpractice.services;

import android.content.Context;
import android.util.Log;

import com.prisara.android.inpractice.R;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AuthenticationService {
  /**
   * Response header names: Error carries a server message, while Id and Hash carry the values that
   * get stored.
   */
  private final static String HEADER_ERROR = "Error";
  private final static String HEADER_HASH = "Hash";
  private final static String HEADER_ID = "Id";

  private final static String REGISTER_URL = 
    "http://www.mobile-services.example/WebServices/Mobile.asmx/Register?";
  private final static String AUTH_URL = 
    "http://www.mobile-services.example/WebServices/Mobile.asmx/Authorize?";
  /**
   * Appended as the last query parameter of both requests. It is public and static, so other code
   * can set it before a call.
   */
  public static String PARAM_APP = "";
  
  /**
   * Each prefix already ends with the equals sign, so values are concatenated straight after it
   * and pairs are joined with "&".
   */
  private final static String PARAM_USERNAME = "username=";
  private final static String PARAM_PASSWORD = "password=";
  private final static String PARAM_PASSWORDCONFIRM = "passwordConfirm=";
  private final static String PARAM_DEGREE = "degree=";
  private final static String PARAM_SPECIALTY = "specialty=";
  private final static String PARAM_COUNTRY = "country=";
  private final static String PARAM_POSTALCODE = "zip=";
  private final static String PARAM_EMAIL = "email=";
  
  /**
   * Holds the message of the last failure and is not cleared on success. It is null when the
   * failing exception had no message, such as the IOException thrown for a non-200 status.
   */
  public String errorMessage;
  
  public boolean authorize(String username, String password, Context context) {
    boolean result = true;
    
    try {
      /* Determine if the user is valid.*/
      HttpClient httpclient = new DefaultHttpClient();
      HttpGet httpget = new HttpGet();
      
      StoredDataManager dataManager = DataManagerLocator.locateDataManager();
      
      // URLEncoder.encode escapes reserved characters in user input. For example, the password
      // "a&b" is sent as "a%26b", so it cannot split into an extra parameter.
      httpget.setURI(
        new URI(AuthenticationService.AUTH_URL + 
          AuthenticationService.PARAM_USERNAME + URLEncoder.encode(username) + "&" + 
          AuthenticationService.PARAM_PASSWORD + URLEncoder.encode(password) + "&" +
          AuthenticationService.PARAM_APP)
      );
    
      /* Finally we execute our request.*/
      HttpResponse httpResponse = httpclient.execute(httpget);
      Log.d("AuthenticationService", "status = " + httpResponse.getStatusLine().getStatusCode());
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        Header[] errorHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_ERROR);
        Header[] hashHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_HASH);
        Header[] idHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_ID);
        // The order of checks matters. An Error header wins even when Id and Hash are present, and
        // a missing Id is reported before a missing Hash, both with the same localized login
        // error.
        if (errorHeaders.length > 0) {
          throw new HttpException(errorHeaders[0].getValue());
        } else if (idHeaders.length <= 0) {
          throw new HttpException(context.getString(R.string.loginErrorMessage));
        } else {
          if (hashHeaders.length <= 0) {
            throw new HttpException(context.getString(R.string.loginErrorMessage));
          } else {
            // Both values are written only after both headers have been checked, so a response
            // missing either one stores neither.
            dataManager.storeToPrefs("prefCCOUserId", idHeaders[0].getValue());
            dataManager.storeToPrefs("prefCCOHash", hashHeaders[0].getValue());
          }
        }
      } else {
        throw new IOException();
      }
    } catch (Exception e) {
      this.errorMessage = e.getMessage();
      e.printStackTrace();
      result = false;
    }
    
    return result;
  }
  
  public boolean register(String email, String password, String degree, String specialty, String country,
      String postalCode, Context context) {
    boolean result = true;
    
    try {
      /* Determine if the user is valid.*/
      HttpClient httpclient = new DefaultHttpClient();
      HttpGet httpget = new HttpGet();
      
      StoredDataManager dataManager = DataManagerLocator.locateDataManager();
      
      // The same password is sent as both password and passwordConfirm, so the two always agree.
      // Unlike authorize, no username parameter is sent; the email is the first field.
      httpget.setURI(
        new URI(AuthenticationService.REGISTER_URL + 
          AuthenticationService.PARAM_EMAIL + URLEncoder.encode(email) + "&" + 
          AuthenticationService.PARAM_PASSWORD + URLEncoder.encode(password) + "&" + 
          AuthenticationService.PARAM_PASSWORDCONFIRM + URLEncoder.encode(password) + "&" +
          AuthenticationService.PARAM_DEGREE + URLEncoder.encode(degree) + "&" + 
          AuthenticationService.PARAM_SPECIALTY + URLEncoder.encode(specialty) + "&" + 
          AuthenticationService.PARAM_COUNTRY + URLEncoder.encode(country) + "&" +
          AuthenticationService.PARAM_POSTALCODE + URLEncoder.encode(postalCode) + "&" +
          AuthenticationService.PARAM_APP)
      );
    
      /* Finally we execute our request.*/
      HttpResponse httpResponse = httpclient.execute(httpget);
      
      // Uses the same header checks and preference keys as authorize, so a successful registration
      // stores the same id and hash that a sign-in would.
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        Header[] errorHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_ERROR);
        Header[] hashHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_HASH);
        Header[] idHeaders = 
          httpResponse.getHeaders(AuthenticationService.HEADER_ID);
        if (errorHeaders.length > 0) {
          throw new HttpException(errorHeaders[0].getValue());
        } else if (idHeaders.length <= 0) {
          throw new HttpException(context.getString(R.string.loginErrorMessage));
        } else {
          if (hashHeaders.length <= 0) {
            throw new HttpException(context.getString(R.string.loginErrorMessage));
          } else {
            dataManager.storeToPrefs("prefCCOUserId", idHeaders[0].getValue());
            dataManager.storeToPrefs("prefCCOHash", hashHeaders[0].getValue());
          }
        }
      } else {
        throw new IOException();
      }
    } catch (Exception ex) {
      this.errorMessage = ex.getMessage();
      ex.printStackTrace();
      result = false;
    }
    
    return result;
  }
  
  public void logout(Context context) {
    StoredDataManager dataManager = DataManagerLocator.locateDataManager();
    // Removing both keys undoes exactly what authorize and register store.
    dataManager.removeFromPrefs("prefCCOUserId");
    dataManager.removeFromPrefs("prefCCOHash");
  }
}
