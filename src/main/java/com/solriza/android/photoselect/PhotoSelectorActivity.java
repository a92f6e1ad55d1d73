/*
 * Extends the shared photo picker so that its confirm action can hand back one chosen image by
 * broadcast. Without the isheadimg extra it defers entirely to ShowImageActivity2.sure.
 */
package com.solriza.android.photoselect;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solriza.android.tuwen.BianJiActivity;
import com.solriza.android.tuwen.ShowImageActivity2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图页：isadd、isqiehuan 和发布由 ShowImageActivity2 处理；
 * isheadimg 选一张作封面（ADDHEADIMG），加 issrc 时作为第 items 段的图片（UPDATEIMAGE）。
 */
public class PhotoSelectorActivity extends ShowImageActivity2 {

	@Override
	public void sure(View v) {
		if (!getIntent().getBooleanExtra("isheadimg", false)) {
			super.sure(v);
			return;
		}
		// No adapter yet counts as nothing selected.
		List<String> images = adapter == null ? new ArrayList<String>() : adapter.getSelectItems();
		// Exactly one image is required; zero and several get different hints.
		if (images.size() != 1) {
			Toast.makeText(this, images.isEmpty() ? "先选择一张图片吧？" : "只能选择一张图片奥",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent;
		if (getIntent().getBooleanExtra("issrc", false)) {
			intent = new Intent(BianJiActivity.UPDATEIMAGE);
			intent.putExtra("src", images.get(0));
			// Row index from the items extra, 0 when absent.
			intent.putExtra("index", getIntent().getIntExtra("items", 0));
		} else {
			intent = new Intent(BianJiActivity.ADDHEADIMG);
			// The one-element list is sent whole, cast to Serializable for the extra.
			intent.putExtra("headimg", (Serializable) images);
		}
		sendBroadcast(intent);
		// Broadcast first, then close the picker.
		finish();
	}
}
