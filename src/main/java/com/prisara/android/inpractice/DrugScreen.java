/*
 * Shows online drug information in a WebView. The drug name is the last path segment of the intent
 * URI. A background task fetches that drug's sections and the first one is loaded. The "more"
 * button and a long-press open a context menu listing sections by index, and picking one rebuilds
 * the WebView for that section. Two progress dialogs cover the section fetch and the page load.
 * The initialized flag, set when a page finishes, decides whether an error dialog closes the
 * screen or only dismisses itself.
 */
package com.prisara.android.inpractice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prisara.android.inpractice.model.Drug;
import com.prisara.android.inpractice.model.DrugSection;
import com.prisara.android.inpractice.services.OnlineDrugService;
import com.prisara.android.inpractice.util.ConnectivityUtil;

import java.util.ArrayList;

public class DrugScreen extends InPracticeSecureActivity {
	
	private boolean warningShown;
	/**
	 * Stays false until the first page finishes loading. While false, the OK button on either
	 * error dialog finishes the activity.
	 */
	private boolean initialized;
	private Context context;
	private RelativeLayout currentlyOpenLayout;
	private int currentlyOpen = -1;
	/**
	 * Container that each new WebView is added to and removed from.
	 */
	private LinearLayout drugLayout;
	private ViewGroup parentLayout;
	private String html;
	/**
	 * Replaced on every section load. The context menu is registered on whichever instance is
	 * current.
	 */
	private WebView webView;
	private String drugName;
	private String section;
	private String title;
	private Uri uri;
	private Drug drug;
	private Button moreButton;
	/**
	 * Shown during the section fetch and dismissed by onGetOnlineSectionsComplete or by an error
	 * dialog.
	 */
	private ProgressDialog sectionDialog;
	/**
	 * Shown while a section page loads and dismissed by onDrugPageReady or by an error dialog.
	 */
	private ProgressDialog drugDialog;
	/**
	 * Null until the section fetch succeeds. Menu item ids are indices into this list.
	 */
	private ArrayList<DrugSection> availableSections;
	private final String footerHtml = "<p class='drugFooter'>Copyright 2011 Lexi-Comp, Inc. and/or Cerner Multum, Inc. All rights reserved.<br />This product utilizes the Lexi-Comp&reg; Integrated&trade; platform, which contains information provided by Lexi-Comp, Inc. and/or Multum, Inc (collectively &quot;Providers&quot;). Every effort has been made to ensure that the information provided by Providers is accurate, up-to-date, and complete, but no guarantee is made to that effect. In addition, the drug information contained herein may be time sensitive. Providers&apos; information has been compiled for use by healthcare practitioners and End-Users in the United States. Providers do not warrant that uses outside of the United States are appropriate. <br />Lexi-Comp&apos;s and Multum&apos;s drug information does not endorse drugs, diagnose patients or recommend therapy. The Providers&apos; product is designed to supplement, and not a substitute for, the expertise, skill, knowledge and judgment of healthcare practitioners. Healthcare practitioners should use their professional judgment in using the information provided. The absence of a warning for a given drug or drug combination in no way should be construed to indicate that the drug or drug combination is safe, effective or appropriate for any given patient. Neither Lexi-Comp nor Multum assume any responsibility for any aspect of healthcare administered with the aid of information Lexi-Comp and its affiliates provides. The information contained herein is not intended to cover all possible uses, directions, precautions, warnings, drug interactions, allergic reactions, or adverse effects.</p>";
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.drug_display);
        context = getApplicationContext();
        drugLayout = (LinearLayout) findViewById(R.id.drugLayout);
        moreButton = (Button) findViewById(R.id.moreDrugInfoButton);
        moreButton.setOnClickListener(moreButtonListener);
        
        uri = getIntent().getData();
        
        // E.g. a URI ending in "/aspirin" gives drugName "aspirin".
        drugName = uri.getLastPathSegment();
        
        initialized = false;
        
        if (ConnectivityUtil.isConnected(getApplicationContext())) {
        	Log.d("PageBrowser", "User has Connection");
			
			// With a connection, an indeterminate progress dialog is shown and the section fetch
			// runs in the background. Without one, the error dialog closes the screen because
			// initialized is still false.
			sectionDialog = ProgressDialog.show(DrugScreen.this, "", getString(R.string.loadingDrugSectionsText), true);
			new GetOnlineSectionsTask().execute(drugName);
		} else {
			Log.d("PageBrowser", "User has NO connection");
			showDrugDisplayError();
		}
	}
	
	private View.OnClickListener moreButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the menu registered on the current WebView, the same menu a long-press shows.
			openContextMenu(webView);
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.drugContextMenuHeader));
		// Each section becomes a menu item whose id and order equal its list index, so a selection
		// maps straight back to a section.
		int len = availableSections.size();
		for(int i = 0; i < len; i++) {
			menu.add(Menu.NONE, i, i, availableSections.get(i).name);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any selected item id is treated as a section index. Returning true consumes the
		// selection.
		gotoSection(item.getItemId());
		
		return true;
	}
	
	private void gotoSection(int index) {
		// Connectivity is checked again for every section change, not only at start.
		if (ConnectivityUtil.isConnected(getApplicationContext())) {
			DrugSection section = availableSections.get(index);
			
			// drugName must be non-empty because charAt(0) is read. E.g. "aspirin" with section
			// "Dosage" gives "Aspirin - Dosage".
			title = Character.toUpperCase(drugName.charAt(0)) + drugName.substring(1) + " - " + section.name;
			// The section's relative url is appended to a fixed site root.
			String url = "http://www.clinicaloptions.com/" + section.url;
			Log.d("DrugScreen", url);
			
			createRemoteLayout(url);
		} else {
			showDrugDisplayError();
		}
	}
	
	private void showDrugDisplayError() {
		// Open progress dialogs are dismissed first so the alert is not left behind them.
		if (sectionDialog != null && sectionDialog.isShowing()) {
			sectionDialog.dismiss();
		}
		if (drugDialog != null && drugDialog.isShowing()) {
			drugDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(DrugScreen.this);
		builder.setMessage(R.string.drugOnlineDBUnavailable)
			.setTitle(R.string.error)
		    .setCancelable(false)
		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            // Before any page has loaded there is nothing to show, so OK closes the
		            // screen. Afterwards the user stays on the current page.
		            if (!initialized) {
		            	DrugScreen.this.finish();
		            }
		        }
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showUnknownError() {
		if (sectionDialog != null && sectionDialog.isShowing()) {
			sectionDialog.dismiss();
		}
		if (drugDialog != null && drugDialog.isShowing()) {
			drugDialog.dismiss();
		}
		
		// Same flow as showDrugDisplayError but with the unknown-error message. It is used when
		// the section fetch fails or returns nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(DrugScreen.this);
		builder.setMessage(R.string.unknownDrugError)
			.setTitle(R.string.error)
		    .setCancelable(false)
		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            if (!initialized) {
		            	DrugScreen.this.finish();
		            }
		        }
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void clearLayout() {
		if (parentLayout != null) {
			parentLayout.removeAllViews();
			parentLayout = null;
		}
		
		if (webView != null) {
			// The old WebView is unregistered from the context menu before it is removed, so the
			// menu stays bound only to the new view.
			unregisterForContextMenu(webView);
			drugLayout.removeView(webView);
		}
		
		webView = null;
	}
	
	private void createRemoteLayout(String url) {
		setTitle(title);
		// The load dialog is shown before the old view is cleared, and stays up until
		// onPageFinished fires.
		drugDialog = ProgressDialog.show(DrugScreen.this, "", getString(R.string.loadingDrugDataText), true);
		clearLayout();
		
		webView = new WebView(context);
		// JavaScript is enabled and the page starts at 90 percent scale. DrugWebViewClient keeps
		// navigation inside this view and reports completion.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DrugWebViewClient());
        registerForContextMenu(webView);
        webView.setInitialScale(90);
        drugLayout.addView(webView, new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
        // A fixed query parameter is appended to every section URL.
        webView.loadUrl(url + "?lg=iPad");
	}
	
	protected class DrugWebViewClient extends WebViewClient {
		 
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// Marks the screen as having content and dismisses the load dialog. A repeat call only
	    	// re-checks the dialog.
	    	initialized = true;
	    	onDrugPageReady();
	    }
	}
	
	private class GetOnlineSectionsTask extends AsyncTask<String, Void, ArrayList<DrugSection>> {
		
		/**
		 * Any exception from the service becomes null, which onGetOnlineSectionsComplete reports
		 * as an unknown error.
		 */
		protected ArrayList<DrugSection> doInBackground(String... s) {
			String drugName = s[0];
			ArrayList<DrugSection> sections;
			
			OnlineDrugService service = new OnlineDrugService();
			
			try {
				sections = service.getSections(drugName, context);
			} catch (Exception e) {
				sections = null;
				e.printStackTrace();
			} 
			
			return sections;
		}
		
		protected void onPostExecute(ArrayList<DrugSection> result) {
			onGetOnlineSectionsComplete(result);
		}
	}
	
	private void onGetOnlineSectionsComplete(ArrayList<DrugSection> result) {
		if (sectionDialog != null && sectionDialog.isShowing()) {
			sectionDialog.dismiss();
		}
		// Both null and empty results show the unknown-error dialog, so gotoSection(0) below
		// always has an element.
		if (result == null || result.isEmpty()) {
			showUnknownError();
		} else {
			availableSections = result;
			// Index 0 is opened directly; a drug with no sections gets the error above.
			gotoSection(0);
		}
	}
	
	private void onDrugPageReady() {
		if (drugDialog != null && drugDialog.isShowing()) {
			drugDialog.dismiss();
		}
	}
}
