/*
 * Shows a three-button dialog for choosing how to get an image: cancel, take a photo, or pick from
 * an album. The buttons are looked up and wired only in onCreate, so the fields stay null until
 * the dialog is first created or shown. Every click goes to onClick, which calls the matching
 * SelectImageLister method and then dismisses. setSelectimagelister must be called before the
 * photo or album button is pressed.
 */
package com.solriza.android.iviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solriza.android.R;

public class SelectImageDialog extends Dialog implements View.OnClickListener {

	private Button selectimage_cancel,selectimage_takephote,selectimage_albnm;
	private SelectImageLister selectimagelister;

	public void setSelectimagelister(SelectImageLister selectimagelister) {
		this.selectimagelister = selectimagelister;
	}

	public SelectImageDialog(Context mContext) {
		super(mContext, R.style.CustomDialog);
		setCanceledOnTouchOutside(false);//点击Dialog外部区域时不关闭Dialog
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_selectimage);
		initView();
		addListers();
		
	}

	private void initView(){
		selectimage_cancel = (Button) findViewById(R.id.selectimage_cancel);
		selectimage_takephote = (Button) findViewById(R.id.selectimage_takephote);
		selectimage_albnm = (Button) findViewById(R.id.selectimage_albnm);
	}
	
	private void addListers(){
		selectimage_cancel.setOnClickListener(this);
		selectimage_takephote.setOnClickListener(this);
		selectimage_albnm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Cancel only dismisses, while the other two buttons call the listener first, so its work
		// starts before the dialog closes.
		switch (view.getId()) {
		case R.id.selectimage_cancel:
			dismiss();
			break;
		case R.id.selectimage_takephote:
			selectimagelister.doTakePhoto();
			dismiss();
			break;
		case R.id.selectimage_albnm:
			selectimagelister.doAlbum();
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public interface SelectImageLister{
		public void doTakePhoto();
		public void doAlbum();
	}

}
