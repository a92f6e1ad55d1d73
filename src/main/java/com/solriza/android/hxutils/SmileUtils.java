/*
 * Gives callers that need a Spannable the same text with no spans added.
 */
package com.solriza.android.hxutils;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文本: 没有表情集, 文本原样作为Spannable返回
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
