/*
 * A two-button confirmation dialog for enabling new-message notifications. "No" only closes it,
 * while "yes" calls the InfoLister set through setInfolister and then closes it.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solriza.android.R;

public class DialogNewInfoOpen extends Dialog implements View.OnClickListener {
	private TextView dialog_newinfo_no;
	private TextView dialog_newinfo_yes;
	Activity mContext;

	public DialogNewInfoOpen(Activity context) {
		super(context, R.style.downloadDialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_newinfo_gongneng);
		initveiw();
	}

	private void initveiw() {
		dialog_newinfo_no = (TextView) findViewById(R.id.dialog_newinfo_no);
		dialog_newinfo_no.setOnClickListener(this);
		dialog_newinfo_yes = (TextView) findViewById(R.id.dialog_newinfo_yes);
		dialog_newinfo_yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_newinfo_no:
			dismiss();
			break;
		case R.id.dialog_newinfo_yes:

			// The listener is called without a null check, so setInfolister must be called before
			// the user can tap yes.
			infolister.doShutOn();

			dismiss();
			break;

		default:
			break;
		}
	}

	public interface InfoLister {// 设置新消息
		public void doShutOn();
	}

	/**
	 * This listener is set from outside through setInfolister and used only by the yes button.
	 */
	InfoLister infolister;

	public void setInfolister(InfoLister infolister) {
		this.infolister = infolister;
	}
}
