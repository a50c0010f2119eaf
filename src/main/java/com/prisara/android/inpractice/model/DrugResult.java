/*
 * Holds one drug search hit (display text, drug name and id) and builds a horizontal row with a
 * drug icon beside the hit's text rendered as HTML.
 */
package com.prisara.android.inpractice.model;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.R;

import java.io.Serializable;

public class DrugResult implements Serializable {

	public String text;
	public String drugName;
	public String guid;
	private static final long serialVersionUID = 4L;
	
	public DrugResult(){
		
	}
	
	public DrugResult(String text, String drugName, String guid){
		this.text = text;
		this.drugName = drugName;
		this.guid = guid;
	}
	
	/**
	 * An inner class, so it reads text, drugName and guid from the enclosing DrugResult and must
	 * be created through an instance, as in result.new DrugResultView(context).
	 */
	public class DrugResultView extends LinearLayout {
		
		private TextView textView;
		private ImageView iconView;
		
		public DrugResultView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
						
			iconView = new ImageView(context);
			iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.search_drugs));
			addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			textView = new TextView(context);
			textView.setTextAppearance(context, R.style.SearchResultTitle);
			// Left padding of 20 pixels keeps the text clear of the icon.
			textView.setPadding(20, 0, 0, 0);
			textView.setText(Html.fromHtml(text));
			addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		public String getDrugName() {
			Log.d("DrugResult", drugName);
			// Uppercases only the first character, so "aspirin" becomes "Aspirin"; drugName must
			// hold at least one character or charAt(0) throws.
			return new String(new Character(Character.toUpperCase(drugName.charAt(0))) + drugName.substring(1));
		}
		
		public String getDrugId() {
			Log.d("DrugResult", guid);
			return guid;
		}
		
	}
}
