/*
 * Holds one textbook search hit as serializable public string fields and supplies an inner view
 * that displays them. TextbookResultView is a non-static inner class, so it is created from an
 * existing result (result.new TextbookResultView(context)). It reads the outer fields only while
 * it is being constructed, so later changes to those fields do not reach an existing view. Its
 * getBookmark method turns the same fields into a Bookmark.
 */
package com.prisara.android.inpractice.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.R;

import java.io.Serializable;

public class TextbookResult implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	
	public String text;
	public String chapterText;
	public String abstractText;
	public String remoteUrl;
	public String chapter;
	public String pageId;
	
	public TextbookResult() { }
	
	public TextbookResult(String text, String chapterText, String abstractText, String chapter, String pageId, String remoteUrl) {
		this.text = text;
		this.chapterText = chapterText;
		this.abstractText = abstractText;
		this.chapter = chapter;
		this.pageId = pageId;
		this.remoteUrl = remoteUrl;
	}
	
	/**
	 * Every field read here belongs to the enclosing TextbookResult instance.
	 */
	public class TextbookResultView extends LinearLayout {
		
		private ImageView iconView;
		private TextView textView;
		private TextView chapterView;
		private TextView abstractView;
		private Paint paint;
		
		/**
		 * Builds a horizontal row with the icon on the left and a vertical column of title,
		 * chapter and abstract on the right. Each string goes through Html.fromHtml, so any markup
		 * in it is rendered rather than shown literally.
		 */
		public TextbookResultView(Context context) {
			super(context);
			this.paint = new Paint();
			this.paint.setColor(Color.BLACK);
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.iconView = new ImageView(context);
			this.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.search_textbook));
			this.addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			// The 20 pixel left padding keeps the text column away from the icon.
			textLayout.setPadding(20, 0, 0, 0);
			this.addView(textLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			this.textView = new TextView(context);
			this.textView.setTextAppearance(context, R.style.SearchResultTitle);
			this.textView.setText(Html.fromHtml(text));
			textLayout.addView(this.textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			this.chapterView = new TextView(context);
			this.chapterView.setTextAppearance(context, R.style.SearchResultSubTitle);
			this.chapterView.setText(Html.fromHtml(chapterText));
			textLayout.addView(this.chapterView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			this.abstractView = new TextView(context);
			this.abstractView.setTextAppearance(context, R.style.SearchResultContent);
			this.abstractView.setText(Html.fromHtml(abstractText));
			textLayout.addView(this.abstractView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		public Bookmark getBookmark() {
			// The third-from-last argument joins chapter and pageId; for example, chapter "ch05"
			// and pageId "p12" give "ch05.html#p12".
			return new Bookmark(pageId, chapterText, text, chapter + ".html#" + pageId, remoteUrl);
		}
	}
}
