/*
 * Shows the page named by the url intent extra in a WebView with JavaScript enabled. This runs
 * only after the registration check in InPracticeSecureActivity. A progress dialog covers loading
 * until the client's onPageFinished dismisses it.
 */
package com.prisara.android.inpractice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** ****************************************************************************
 * This is a very simple web content screen that loads the URL passed in the 
 * intent extras once the user is authenticated.
 ***************************************************************************** */
public class InpracticeBrowserScreen extends InPracticeSecureActivity
{
    private ProgressDialog loadingPageDialog;
    protected WebView webView;

    @Override 
    protected void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.browser);

        // Indeterminate and shown before loadUrl, so it is up for the whole load.
        loadingPageDialog = ProgressDialog.show(this, "", 
            getString(R.string.loadingPageText), true);

        webView = (WebView) findViewById(R.id.browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PDFWebViewClient());

        String url = getIntent().getExtras().getString("url");

        webView.loadUrl(url);
    }

    protected class PDFWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Guards against a finish callback arriving before the dialog exists.
            if(loadingPageDialog != null) {
                loadingPageDialog.dismiss();
            }
        }
    }
}
