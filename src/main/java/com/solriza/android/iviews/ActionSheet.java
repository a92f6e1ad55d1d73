/*
 * Builds a dialog with no title bar from the actionsheet layout and pins its window to the bottom
 * edge at full width. Tapping the save row closes the dialog and then reports 0 to the callback.
 * Tapping the cancel row cancels the dialog, which runs the cancel listener passed in. The dialog
 * is already showing when it is returned.
 */
package com.solriza.android.iviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solriza.android.R;

/**
 * A sheet at the bottom of the screen: item 0 saves the image; 取消 cancels.
 */
public class ActionSheet {

	/**
	 * Callback for the save row; the shown code only ever passes 0.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.actionsheet);
		dialog.findViewById(R.id.actionsheet_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses dismiss rather than cancel, so a save does not also run the cancel
				// listener.
				dialog.dismiss();
				actionSheetSelected.onClick(0);
			}
		});
		dialog.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel is what triggers the listener registered through setOnCancelListener
				// below.
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(cancelListener);
		// The window is adjusted after setContentView, so the sheet spans the screen width and is
		// only as tall as its content.
		Window w = dialog.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
