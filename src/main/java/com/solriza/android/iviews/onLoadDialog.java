/*
 * Dialog with no title bar whose content comes from the onload_dialog layout. Touching outside it
 * does not close it, though the back key still can.
 */
package com.solriza.android.iviews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.solriza.android.R;

/**
 * 加载进度: a small dialog with a spinner, shown while a request runs.
 */
public class onLoadDialog extends Dialog {

	public onLoadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onload_dialog);
		setCanceledOnTouchOutside(false);
	}
}
