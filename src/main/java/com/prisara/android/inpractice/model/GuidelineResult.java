/*
 * Holds one guideline search hit and, through its inner view, shows it as a row and turns it back
 * into JSON. The view puts an icon beside a vertical column of title and optional author, and
 * getGuidelineJSON writes the fields under the keys Guideline reads, so a hit can be rebuilt as a
 * Guideline.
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

public class GuidelineResult implements Serializable {

	private static final long serialVersionUID = 5L;
	public String title;
	public String author;
	public String pubDate;
	public String website;
	public String pdf;
	public String description;
	public String pageId;
	
	public GuidelineResult(){
		
	}
	
	public GuidelineResult(String title, String author, String pubDate, String website, String pdf, String description, String pageId){
		this.title = title;
		this.author = author;
		this.pubDate = pubDate;
		this.website = website;
		this.pdf = pdf;
		this.description = description;
		this.pageId = pageId;
	}
	
	/**
	 * Inner class reading the enclosing result's fields; create it through a GuidelineResult
	 * instance.
	 */
	public class GuidelineResultView extends LinearLayout{
		
		private TextView titleView;
		private TextView authorView;
		private ImageView iconView;
		
		public GuidelineResultView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			iconView = new ImageView(context);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.search_guidelines));
			addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			// A vertical column nested in the horizontal row stacks the title above the author, to
			// the right of the icon.
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setPadding(20, 0, 0, 0);
			addView(textLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			titleView = new TextView(context);
			titleView.setTextAppearance(context, R.style.SearchResultTitle);
			titleView.setText(Html.fromHtml(title));
			textLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			// With a null author the row shows only the title and authorView stays null.
			if (author != null) {
				authorView = new TextView(context);
				authorView.setTextAppearance(context, R.style.SearchResultSubTitle);
				authorView.setText(Html.fromHtml(author));
				textLayout.addView(authorView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			
		}
		
		public String getGuidelineJSON() {
			JSONObject json = new JSONObject();
			try {
				// Field names differ from some keys: pubDate goes under "publicationDate", website
				// under "websiteUrl", pdf under "pdfUrl". JSONObject.put with a null value removes
				// the key, so null fields are left out and the matching Guideline getter returns
				// "".
				json.put("title", title);
				json.put("author", author);
				json.put("publicationDate", pubDate);
				json.put("websiteUrl", website);
				json.put("pdfUrl", pdf);
				json.put("description", description);
				json.put("pageId", pageId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
		
	}
}
