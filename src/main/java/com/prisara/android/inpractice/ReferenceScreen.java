/*
 * Shows one reference's citation in a WebView. loadPage reads the intent's "content" extra into a
 * Reference, wraps its citation in a small styled HTML page and loads it, then dismisses the
 * loading dialog and records the reference's page id in the session. The generated markup is kept
 * in html so a restored instance can redraw the page without reading the intent again.
 */
package com.prisara.android.inpractice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.prisara.android.inpractice.model.Reference;
import com.prisara.android.inpractice.util.SessionManager;

public class ReferenceScreen extends PageBrowser
{
    /**
     * Set by loadPage or onRestoreInstanceState, and written out by onSaveInstanceState.
     */
    String html;
    
    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);
        menuHelper = new MenuHelper(this);
    }

    @Override
    protected void loadPage()
    {
        Intent i = getIntent();
        // The launching intent must carry a "content" string extra.
        Reference reference = new Reference(i.getExtras().getString("content"));
        
        html = "<head><style type='text/css'>@font-face {font-family: Helvetica;}" +
        		"p {font-size:14px;color: #464646;font-family: Helvetica;" +
        		"line-height: 18px;}</style></head>";
        html += "<p>" + reference.getCitation() + "</p>";
        
        webView.setWebViewClient(new PageWebViewClient());
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        
        loadingPageDialog.dismiss();
        
        SessionManager.addPageToSession(getApplicationContext(), reference.getPageId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if(webView != null)
            webView.saveState(outState);
        // If loadPage has not run yet, html is null and null is what gets saved.
        outState.putString("html", html);
        outState.putString("baseLocation", baseLocation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        baseLocation = inState.getString("baseLocation");
        html = inState.getString("html");
        
        // Restoring rebuilds the layout and WebView, then reloads the saved markup instead of
        // re-running loadPage.
        setContentView(R.layout.browser);
        webView = (WebView)findViewById(R.id.browser);
        webView.setWebViewClient(new PageWebViewClient());
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
    }
}
