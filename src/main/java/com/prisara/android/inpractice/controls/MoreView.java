/*
 * Defines a text view that carries a search category, which it sets in its constructor.
 */
package com.prisara.android.inpractice.controls;

import android.content.Context;
import android.widget.TextView;

import com.prisara.android.inpractice.services.SearchService;

public class MoreView extends TextView {

	public SearchService.Category category;
	
	public MoreView(Context context, SearchService.Category category) 
	{
		super(context);
		this.category = category;
	}

}
