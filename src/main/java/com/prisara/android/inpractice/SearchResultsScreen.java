/*
 * Runs a search query given by the launching intent and shows the results grouped into up to four
 * categories (textbook, drug, guideline, pubmed) inside one vertical layout. onCreate reads and
 * trims the query, checks connectivity, and starts a SearchTask behind a progress dialog. That
 * task's result goes to onResults, which rebuilds every category view from scratch. Each category
 * view has a count header and one clickable row per result that opens a detail screen, plus a
 * "more" link when fewer results are shown than exist. Tapping that link runs a SearchCategoryTask
 * whose result is rendered the same way. The query, results and service are kept in instance state
 * so they survive recreation.
 */
package com.prisara.android.inpractice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.controls.MoreView;
import com.prisara.android.inpractice.model.DrugResult;
import com.prisara.android.inpractice.model.DrugResult.DrugResultView;
import com.prisara.android.inpractice.model.GuidelineResult;
import com.prisara.android.inpractice.model.GuidelineResult.GuidelineResultView;
import com.prisara.android.inpractice.model.PubmedResult;
import com.prisara.android.inpractice.model.PubmedResult.PubmedResultView;
import com.prisara.android.inpractice.model.SearchResults;
import com.prisara.android.inpractice.model.TextbookResult;
import com.prisara.android.inpractice.model.TextbookResult.TextbookResultView;
import com.prisara.android.inpractice.providers.DrugProvider;
import com.prisara.android.inpractice.services.SearchService;
import com.prisara.android.inpractice.util.ConnectivityUtil;
import com.prisara.android.inpractice.util.SessionManager;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Shares queryString, service and results between the lifecycle callbacks, the two background
 * tasks and the click listeners, all through the fields below.
 */
public class SearchResultsScreen extends InPracticeActivity {

	/**
	 * Trimmed query. It appears in the title and progress text, is URL-encoded for the full search
	 * and is passed as is to the per-category search.
	 */
	private String queryString;
	/**
	 * Saved as a Serializable so onRestoreInstanceState can ask whether it is still busy or
	 * already holds results.
	 */
	private SearchService service;
	/**
	 * Held so that onSaveInstanceState, showSearchError and onResults can dismiss whichever dialog
	 * is current.
	 */
	private ProgressDialog searchProgressDialog;
	private LinearLayout searchResultsLayout;
	/**
	 * The result set last handed to onResults. SearchCategoryTask reads its list sizes to compute
	 * offsets, so it must be set before any more link can be tapped; onResults sets it before it
	 * builds those links.
	 */
	private SearchResults results;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        
        searchResultsLayout = (LinearLayout) findViewById(R.id.searchResultLayout);

        // Check to see if we have a frozen instance.  If we do we'll just use that
        if (savedInstanceState == null)
        {
	        Intent i = getIntent();
	        service = new SearchService();
	        // A system search intent carries the text under SearchManager.QUERY; any other intent
	        // must carry a "queryString" extra, or the trim call throws a NullPointerException.
	        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
	        	this.queryString = i.getStringExtra(SearchManager.QUERY).trim();
	        } else {
	        	this.queryString = i.getExtras().getString("queryString").trim();
	        }
	        setTitle(getString(R.string.title_searchResults) + " - '" + queryString + "'");
	
	        // With no connection the search is never started, and the dialog's OK button closes
	        // the screen.
	        if (ConnectivityUtil.isConnected(getApplicationContext()))
	        {
	        	showSearchResults();
	        } else {
	        	showNoConnectionError();
	        }
        }
    }

    protected void onSaveInstanceState(Bundle outState)
    {
    	// Dismissing here stops the dialog from outliving its window when the activity is torn
    	// down; the running task itself keeps going.
    	if (searchProgressDialog!=null)
    		searchProgressDialog.dismiss();
    	
    	outState.putString("queryString", queryString);
    	outState.putSerializable("results", results);
    	outState.putSerializable("service", service);
    }
    
    protected void onRestoreInstanceState(Bundle inState)
    {
    	this.queryString = inState.getString("queryString");
    	service = (SearchService)inState.getSerializable("service");
    	setTitle(getString(R.string.title_searchResults) + " - '" + queryString + "'");
    	results = (SearchResults)inState.getSerializable("results");
    	// With no saved results there are two cases: a still-busy service gets replaced by a new
    	// one and the search is run again, otherwise the service's own results are shown. Both
    	// pass isSameSearch true, so the query is not added to the session again.
    	if (results==null)
    	{
    		if (service.isBusy())
    		{
    			// Service is still busy, so just run it again
    			service = new SearchService();
	    		showSearchResults();
    		} else {
    			// Results are ready
    			onResults(service.getResults(), true);
    		}
    	} else {
        	// Reads the same key again, so this is the same object already assigned to results
        	// above.
        	onResults((SearchResults)inState.getSerializable("results"), true);
    	}
    }
    
    private void showSearchResults()
    {

        // The four-argument show makes an indeterminate dialog; onResults or showSearchError
        // dismisses it.
        this.searchProgressDialog = ProgressDialog.show(this, "", getString(
                R.string.searchLoadingText)+ " '" + this.queryString + "'", true);
        // An AsyncTask instance can be executed only once, so each search builds a new one.
        SearchTask st = new SearchTask();
        st.execute();
    }
    
    private void showMoreSearchResults(SearchService.Category cat)
    {
        this.searchProgressDialog = ProgressDialog.show(this, "", getString(
        		R.string.searchLoadingText)+ " '" + this.queryString + "'", true);
        // The category travels as the task's single parameter and is read back as cat[0].
        SearchCategoryTask sct = new SearchCategoryTask();
        sct.execute(cat);
    }
    
	/**
	 * Shown before any search is made. setCancelable(false) leaves OK as the only way out, and OK
	 * finishes the activity.
	 */
	protected void showNoConnectionError ()
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.searchNoConnectionMessage)
				.setTitle(R.string.error)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						closeActivity();
						dialog.dismiss();
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private void showSearchError()
	{
		// The progress dialog may still be up when a task fails, so it is closed first to keep it
		// from sitting over the error.
		if (searchProgressDialog!=null && searchProgressDialog.isShowing())
			searchProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.searchErrorMessage)
				.setTitle(R.string.error)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						closeActivity();
						dialog.dismiss();
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * isSameSearch is false only when the first SearchTask finishes, so each new query is added to
	 * the session exactly once. A null result set shows the error dialog instead of any
	 * categories.
	 */
	private void onResults(SearchResults results, boolean isSameSearch)
	{

		this.results=results;
        if (searchProgressDialog!=null && searchProgressDialog.isShowing())
        	searchProgressDialog.dismiss();

        if (!isSameSearch)
            SessionManager.addSearchToSession(getApplicationContext(), queryString);

        // All category views are cleared and rebuilt, so the screen always matches the whole
        // result set now held, never a merge with what was shown before.
        searchResultsLayout.removeAllViews();
        
        if (this.results!=null)
        {
	        // A category whose list is null gets no view at all; an empty, non-null list still
	        // gets a header.
	        if (this.results.textbookResults!=null)
	        {
				searchResultsLayout.addView(new ResultCategoryView(
						getApplicationContext(),
						SearchService.Category.RESULT_CATEGORY_TEXTBOOK,
						this.results.textbookResults.toArray(),
						this.results.totalTextbookResults),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			      
	        }
	        if (this.results.drugResults!=null)
	        {
	        	searchResultsLayout.addView(new ResultCategoryView(
	        			getApplicationContext(), 
	        			SearchService.Category.RESULT_CATEGORY_DRUG, 
	        			this.results.drugResults.toArray(),
	        			this.results.totalDrugResults),
	        			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	        }

	        if (this.results.guidelineResults!=null)
	        {
	        	searchResultsLayout.addView(new ResultCategoryView(
	        			getApplicationContext(),
	        			SearchService.Category.RESULT_CATEGORY_GUIDELINE, 
	        			this.results.guidelineResults.toArray(),
	        			this.results.totalGuidelineResults),
	        			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	        }
	
	        if (this.results.pubmedResults!=null)
	        {
	        	searchResultsLayout.addView(new ResultCategoryView(
	        			getApplicationContext(),
	        			SearchService.Category.RESULT_CATEGORY_PUBMED,
	        			this.results.pubmedResults.toArray(),
	        			this.results.totalPubmedResults),
	        			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
 
	        }
        } else {
        	showSearchError();
        }
    }        

	private void closeActivity ()
	{
		Log.d("SearchResultsScreen", "closeActivity()");
		finish();
	}
	
	/**
	 * Opens PageBrowser by class name, passing the bookmark of the tapped row.
	 */
	private View.OnClickListener onTextbookItemClick = new View.OnClickListener() {
		public void onClick(View v) {
        	TextbookResultView view = (TextbookResultView)v;
        	v.setBackgroundColor(0xFF0000);
	        Intent i = new Intent();
		    i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.PageBrowser");
		    i.putExtra("bookmark", view.getBookmark());
		    startActivity(i);
		}
	};

	/**
	 * Puts the drug name as an extra path segment of the provider's content URI; for a drug named
	 * aspirin the URI becomes CONTENT_URI/aspirin, and DrugScreen receives it as its data.
	 */
	private OnClickListener onDrugItemClick = new OnClickListener() {
		public void onClick(View v) {
        	DrugResultView view = (DrugResultView)v;
            Uri.Builder builder = DrugProvider.CONTENT_URI.buildUpon();
            builder.appendPath(view.getDrugName());
	        Intent i = new Intent();
		    i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.DrugScreen");
		    i.setData(builder.build());
		    startActivity(i);
		}
		
	};

	/**
	 * The guideline's JSON string is handed over whole under the "content" extra.
	 */
	private OnClickListener onGuidelineItemClick = new OnClickListener() {
		public void onClick(View v) {
        	GuidelineResultView view = (GuidelineResultView)v;
	        Intent i = new Intent();
	        String params = view.getGuidelineJSON();
	        i.putExtra("content", params);
		    i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.GuidelineScreen");
		    startActivity(i);
		}
		
	};

	/**
	 * Uses the same "content" extra key as the guideline screen, holding the pubmed item's JSON.
	 */
	private OnClickListener onPubmedItemClick = new OnClickListener() {

		public void onClick(View v) {
			PubmedResultView view = (PubmedResultView)v;
	        Intent i = new Intent();
	        String params = view.getPubmedJSON();
	        i.putExtra("content", params);
	        i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.PubmedScreen");
	        startActivity(i);
			
		} };

	/**
	 * The MoreView stores the category it was built for, so one listener can serve every section.
	 */
	private OnClickListener onMoreClickListener = new OnClickListener() {

		public void onClick(View v) {
            MoreView view = (MoreView)v;
            SearchService.Category cat = view.category;
			showMoreSearchResults(cat);
			
		} };



    /**
     * A vertical section for one category: a header, then each result row followed by a separator
     * image, then an optional more link.
     */
    private class ResultCategoryView extends LinearLayout {
    	public ResultCategoryView(
    			Context c, 
    			SearchService.Category cat, 
    			Object[] results,
    			int totalResults) {
    		super(c);
    		this.context=c;
    		this.total=totalResults;
    		this.category = cat;
			draw(results);
    	}
    	
    	/**
    	 * The results array must hold the model type that matches category, or the casts below
    	 * throw a ClassCastException.
    	 */
    	private void draw(Object[] results) {
    		// len is how many results are shown and total is how many exist; their comparison
    		// picks both the header text and whether a more link is added.
    		int len=results.length;
			setOrientation(LinearLayout.VERTICAL);
			headerView = new TextView(context);
			headerView.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.title_bar));
			headerView.setTextAppearance(context, R.style.SearchResultHeader);
			headerView.setPadding(10, 5, 0, 5);
			addView(headerView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			resultViewList = new Vector<View>();
			switch (category)
			{
    			case RESULT_CATEGORY_TEXTBOOK:
    				// When some results are hidden, both placeholders are filled; with 5 shown out
    				// of 23, "@N@" becomes 5 and "@T@" becomes 23. Otherwise the "finite" template
    				// is used, and it fills only "@N@".
    				if (len<total)
        				headerView.setText(getText(R.string.textbookSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len))
        								.replace("@T@", Integer.toString(total)));
    				else
    					headerView.setText(getText(R.string.textbookFiniteSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len)));
        			for (int i=0;i<len;i++)
        			{
        				TextbookResult textbookResult = ((TextbookResult)results[i]);
        				// The row view is an inner class of the result, so it is created through
        				// the result instance and bound to that item's data.
        				TextbookResultView textbookResultView = textbookResult.new TextbookResultView(context);
        				textbookResultView.setPadding(10, 20, 10, 0);
        				resultViewList.add(textbookResultView);
        				addView(textbookResultView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        				textbookResultView.setOnClickListener(onTextbookItemClick);
        				// A separator follows every row, including the last one.
        				ImageView divider = new ImageView(context);
        				divider.setScaleType(ScaleType.FIT_XY);
        				divider.setImageResource(R.drawable.separator);
        				divider.setPadding(0, 20, 0, 0);
        				addView(divider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        			}
        			break;
				case RESULT_CATEGORY_DRUG:
    				if (len<total)
        				headerView.setText(getText(R.string.drugSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len))
        								.replace("@T@", Integer.toString(total)));
    				else
    					headerView.setText(getText(R.string.drugFiniteSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len)));
    				for (int i=0;i<len;i++)
        			{
        				DrugResult drugResult = ((DrugResult)results[i]);
        				DrugResultView drugResultView = drugResult.new DrugResultView(context);
        				drugResultView.setPadding(10, 20, 10, 0);
        				resultViewList.add(drugResultView);
        				addView(drugResultView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        				drugResultView.setOnClickListener(onDrugItemClick);
        				ImageView divider = new ImageView(context);
        				divider.setScaleType(ScaleType.FIT_XY);
        				divider.setImageResource(R.drawable.separator);
        				divider.setPadding(0, 20, 0, 0);
        				addView(divider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        			}
        			break;
				case RESULT_CATEGORY_GUIDELINE:
    				if (len<total)
        				headerView.setText(getText(R.string.guidelineSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len))
        								.replace("@T@", Integer.toString(total)));
    				else
    					headerView.setText(getText(R.string.guidelineFiniteSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len)));
    				for (int i=0;i<len;i++)
        			{
        				GuidelineResult guidelineResult = ((GuidelineResult)results[i]);
        				GuidelineResultView guidelineResultView = guidelineResult.new GuidelineResultView(context);
        				guidelineResultView.setPadding(10, 20, 10, 0);
        				resultViewList.add(guidelineResultView);
        				addView(guidelineResultView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        				guidelineResultView.setOnClickListener(onGuidelineItemClick);
        				ImageView divider = new ImageView(context);
        				divider.setScaleType(ScaleType.FIT_XY);
        				divider.setImageResource(R.drawable.separator);
        				divider.setPadding(0, 20, 0, 0);
        				addView(divider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        			}
    				break;
				case RESULT_CATEGORY_PUBMED:
    				if (len<total)
        				headerView.setText(getText(R.string.pubmedSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len))
        								.replace("@T@", Integer.toString(total)));
    				else
    					headerView.setText(getText(R.string.pubmedFiniteSearchResultsTitle).toString()
        								.replace("@N@", Integer.toString(len)));
    				for (int i=0;i<len;i++)
        			{
        				PubmedResult pubmedResult = ((PubmedResult)results[i]);
        				PubmedResultView pubmedResultView = pubmedResult.new PubmedResultView(context);
        				pubmedResultView.setPadding(10, 20, 10, 0);
        				resultViewList.add(pubmedResultView);
        				addView(pubmedResultView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        				pubmedResultView.setOnClickListener(onPubmedItemClick);
        				ImageView divider = new ImageView(context);
        				divider.setScaleType(ScaleType.FIT_XY);
        				divider.setImageResource(R.drawable.separator);
        				divider.setPadding(0, 20, 0, 0);
        				addView(divider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        			}
    				break;
					
    		    }
    	    	// Same test as the header: the link appears only while len is below total, so
    	    	// after a fetch that brings len up to total it disappears.
    	    	if (len<total)
        		{
    	    		moreView = new MoreView(context, category);
        			moreView.setPadding(0, 20, 0, 20);
        			moreView.setTextAppearance(context, R.style.LinkText);
        			moreView.setText(getText(R.string.moreText));
        			moreView.setGravity(Gravity.CENTER_HORIZONTAL);
        			moreView.setOnClickListener(onMoreClickListener);
        			addView(moreView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        		}
    	}
		// Private members
		private Context context;
    	private MoreView moreView;
    	private TextView headerView;
    	private Vector<View> resultViewList;

    	// Public members
		public int total;
		public SearchService.Category category;
    }
    
    /**
     * Runs the full search off the UI thread and hands the result back on it.
     */
    private class SearchTask extends AsyncTask<Void, Void, SearchResults> {

        protected SearchResults doInBackground(Void... v) {
        	SearchResults results = null;
			try {
        		// A null query leaves results null, which onPostExecute turns into the error
        		// dialog.
        		if (queryString!=null)
        			results = service.search(URLEncoder.encode(queryString));
			} catch (Exception e) {
				e.printStackTrace();
				results=null;
			}
            return results;
        }

        /**
         * Runs on the UI thread, so it may touch the views and the results field.
         */
        protected void onPostExecute(SearchResults result) {
        	if (result!=null)
        	{
	            // A cancelled task drops a good result quietly, but a null result shows the error
	            // dialog whether or not the task was cancelled.
	            if (!isCancelled()) {
	            	onResults(result, false);
	            }
        	} else {
        		showSearchError();
        	}
        }
    }
 
    /**
     * Fetches further results for one category, using the count already held as the offset.
     */
    private class SearchCategoryTask extends AsyncTask<SearchService.Category, Void, SearchResults> {

        protected SearchResults doInBackground(SearchService.Category... cat) {
        	
        	// First, determine the offsets based on the category
        	SearchResults res = null;
        	// Offset is the size of the current list for that category; with 5 drug results held,
        	// startNum is 5. A category matching none of the branches keeps offset 0.
        	int startNum = 0;
        	if (cat[0].equals(SearchService.Category.RESULT_CATEGORY_TEXTBOOK))
        		startNum = results.textbookResults.size();
        	else if (cat[0].equals(SearchService.Category.RESULT_CATEGORY_DRUG))
            	startNum = results.drugResults.size();
        	else if (cat[0].equals(SearchService.Category.RESULT_CATEGORY_GUIDELINE))
            	startNum = results.guidelineResults.size();
        	else if (cat[0].equals(SearchService.Category.RESULT_CATEGORY_PUBMED))
            	startNum = results.pubmedResults.size();
        	
        	// Now make the service call
			try {
				// Asks for 5 items from startNum onward; the query is not URL-encoded on this
				// path.
				if (queryString!=null)
					res = service.search(queryString, cat[0], startNum, 5);
			} catch (Exception e) {
				e.printStackTrace();
				res = null;
			}

            return res;
        }

        protected void onPostExecute(SearchResults result) {
        	if (result!=null)
        	{
	            if (!isCancelled()) {
	            	// Passes true so the query is not added to the session again. The returned set
	            	// replaces results, so what it holds for each category decides what is shown
	            	// next.
	            	onResults(result,true);	         
	            }
            } else {
            	showSearchError();
            }
        }
    }

}
