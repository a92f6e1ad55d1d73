/*
 * A plain TextView subclass with only the inflation constructor, so it can be declared in layout
 * XML.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label (one tag's text); MeInfoActivity only declares a field of this type.
 */
public class MyLabelView extends TextView {

	public MyLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
