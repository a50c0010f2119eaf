/*
 * Holds one PubMed search hit and, through its inner view, shows it as a row and turns it back
 * into JSON. The view puts an icon beside a vertical column of the title followed by the authors
 * and source when present, and getPubmedJSON writes fields under the keys Pubmed reads.
 */
package com.prisara.android.inpractice.model;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PubmedResult implements Serializable {
	
	private static final long serialVersionUID = 7L;
	public String title;
	public String source;
	public String authors;
	public String abstractText;
	public String pubMedId;
	public String pageId;
	
	public PubmedResult(){
		
	}
	
	public PubmedResult(String title, String source, String authors, String abstractText, String pubMedId, String pageId){
		this.title = title;
		this.source = source;
		this.authors = authors;
		this.abstractText = abstractText;
		this.pubMedId = pubMedId;
		this.pageId = pageId;
	}
	
	/**
	 * Inner class reading the enclosing result's fields; create it through a PubmedResult
	 * instance.
	 */
	public class PubmedResultView extends LinearLayout{
		
		private TextView titleView;
		private TextView authorsView;
		private TextView sourceView;
		private ImageView iconView;
		
		public PubmedResultView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			iconView = new ImageView(context);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.search_pubmed));
			addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			// A vertical column nested in the horizontal row stacks the text lines to the right of
			// the icon.
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setPadding(20, 0, 0, 0);
			addView(textLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			titleView = new TextView(context);
			titleView.setTextAppearance(context, R.style.SearchResultTitle);
			titleView.setText(Html.fromHtml(title));
			textLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			// The authors and source lines appear only when non-null, so a hit with neither shows
			// just the title and leaves those views null.
			if (authors != null) {
				authorsView = new TextView(context);
				authorsView.setTextAppearance(context, R.style.SearchResultSubTitle);
				authorsView.setText(Html.fromHtml(authors));
				textLayout.addView(authorsView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			
			if (source != null) {
				sourceView = new TextView(context);
				sourceView.setTextAppearance(context, R.style.SearchResultSubTitle);
				sourceView.setText(Html.fromHtml(source));
				textLayout.addView(sourceView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			
		}
		
		/**
		 * abstractText goes under "abstract" to match Pubmed.getAbstractText. source is not
		 * written, so Pubmed.getSource on this JSON returns "". Null fields are dropped by put,
		 * and their Pubmed getters also return "".
		 */
		public String getPubmedJSON() {
			JSONObject json = new JSONObject();
			try {
				json.put("title", title);
				json.put("authors", authors);
				json.put("abstract", abstractText);
				json.put("pubMedId", pubMedId);
				json.put("pageId", pageId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
		
	}
}
