/*
 * Shows a dialog of actions on an item: go back, edit, delete, report and cancel. onCreate
 * inflates the layout, looks up five buttons and two divider labels, and routes every button click
 * to onClick. onClick calls the matching SolrizaLister method and then dismisses, except cancel,
 * which only dismisses. editshow and deleteshow hide or show one action together with its divider.
 * Because they use fields set in onCreate, they must be called after the dialog has been created
 * or shown.
 */
package com.solriza.android.iviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solriza.android.R;

public class SolriZaBackDialog extends Dialog implements View.OnClickListener {

	private Button nearbarto_cancel,nearbarto_reback,nearbarto_edit,nearbarto_delete,nearbarto_warn;
    /**
     * Divider 1 belongs to the edit row and divider 2 to the delete row, and each is toggled
     * together with its row.
     */
    private TextView nearbarto_diver1,nearbarto_diver2;
	private SolrizaLister solrizaLister;
	
	
	public void setSolrizaLister(SolrizaLister solrizaLister) {
		this.solrizaLister = solrizaLister;
	}

	public SolriZaBackDialog(Context mContext) {
		super(mContext, R.style.CustomDialog);
		setCanceledOnTouchOutside(false);//点击Dialog外部区域时不关闭Dialog
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nearbarto);
		initView();
		addListers();
		
	}

	private void initView(){
		nearbarto_cancel = (Button) findViewById(R.id.nearbarto_cancel);
		nearbarto_reback = (Button) findViewById(R.id.nearbarto_reback);
		nearbarto_edit = (Button) findViewById(R.id.nearbarto_edit);
		nearbarto_delete = (Button) findViewById(R.id.nearbarto_delete);
		nearbarto_warn = (Button) findViewById(R.id.nearbarto_warn);
		nearbarto_diver1 = (TextView) findViewById(R.id.nearbarto_diver1);
		nearbarto_diver2 = (TextView) findViewById(R.id.nearbarto_diver2);
	}
	
	private void addListers(){
		nearbarto_cancel.setOnClickListener(this);
		nearbarto_reback.setOnClickListener(this);
		nearbarto_edit.setOnClickListener(this);
		nearbarto_delete.setOnClickListener(this);
		nearbarto_warn.setOnClickListener(this);
	}


	//显示或隐藏编辑项及其分隔线
	public void editshow(boolean isshow){
		// GONE rather than INVISIBLE, so the hidden row and its divider take no space and the list
		// closes up.
		if(isshow){
			nearbarto_edit.setVisibility(View.VISIBLE);
			nearbarto_diver1.setVisibility(View.VISIBLE);
		}else{
			nearbarto_edit.setVisibility(View.GONE);
			nearbarto_diver1.setVisibility(View.GONE);
		}
	}
	
	//显示或隐藏删除项及其分隔线
	public void deleteshow(boolean isshow){
		if(isshow){
			nearbarto_delete.setVisibility(View.VISIBLE);
			nearbarto_diver2.setVisibility(View.VISIBLE);
		}else{
			nearbarto_delete.setVisibility(View.GONE);
			nearbarto_diver2.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nearbarto_cancel:
			dismiss();
			break;
		case R.id.nearbarto_reback:
			// The listener is used without a null check, so setSolrizaLister must have been called
			// before any action button is pressed.
			solrizaLister.doReback();
			dismiss();
			break;
		case R.id.nearbarto_edit:
			solrizaLister.doEdit();
			dismiss();
			break;
		case R.id.nearbarto_delete:
			solrizaLister.doDelete();
			dismiss();
			break;
		// The warn button is passed to the listener as doReport.
		case R.id.nearbarto_warn:
			solrizaLister.doReport();
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public interface SolrizaLister{
		public void doReback();
		public void doEdit();
		public void doDelete();
		public void doReport();
	}

}
