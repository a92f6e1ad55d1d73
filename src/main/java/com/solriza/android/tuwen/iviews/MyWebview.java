/*
 * WebView that reports a tap to OnMyClickListener. The down position is stored and compared on
 * release, while every event still goes to WebView for scrolling and links.
 */
package com.solriza.android.tuwen.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 列表行里显示段落的WebView：手指按下后没有移动就抬起，算一次点击，回调 OnMyClickListener。
 */
public class MyWebview extends WebView {

	public interface OnMyClickListener {
		void onMyClick();
	}

	private OnMyClickListener onMyClickListener;
	private float downX, downY;

	public MyWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMyclick(OnMyClickListener l) {
		onMyClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Both offsets must stay strictly under the system touch slop; a move of exactly slop
			// pixels is not a tap.
			if (onMyClickListener != null && Math.abs(ev.getX() - downX) < slop
					&& Math.abs(ev.getY() - downY) < slop) {
				onMyClickListener.onMyClick();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
