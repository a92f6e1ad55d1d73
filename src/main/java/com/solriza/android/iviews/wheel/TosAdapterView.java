/*
 * Abstract ViewGroup that holds an adapter and a selected position, and turns changes of that
 * position into calls on an OnItemSelectedListener. Subclasses set the adapter and call
 * selectionChanged once their selection settles.
 */
package com.solriza.android.iviews.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose rows come from an Adapter and of which one row is selected; the listener hears when
 * the selected row changes.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
	protected T mAdapter;
	/**
	 * A value of -1 means nothing is selected. The field starts at 0 until a subclass sets it.
	 */
	protected int mSelectedPosition;
	private OnItemSelectedListener mOnItemSelectedListener;

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/** Makes position the selected row and tells the listener if that changed it. */
	protected void selectionChanged(int position, View view) {
		// Setting the current position again does nothing, so the listener hears only real
		// changes.
		if (position == mSelectedPosition) {
			return;
		}
		// The position is stored even when no listener is set, so getSelectedItemPosition stays
		// correct.
		mSelectedPosition = position;
		if (mOnItemSelectedListener == null) {
			return;
		}
		// Any negative position is reported as no selection, with no adapter lookup.
		if (position < 0) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, view, position, mAdapter.getItemId(position));
		}
	}
}
