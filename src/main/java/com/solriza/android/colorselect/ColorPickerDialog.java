/*
 * Builds an AlertDialog that shows a GridView of colour swatches. The setters return this so they
 * can be chained, and build(columns) reads their values to create the grid, its adapter and the
 * dialog. Each swatch is a TextView filled with its colour, and the one equal to checkedColor
 * shows a tick. A tap records the colour, redraws the grid, passes the colour to the listener and
 * closes the dialog unless dismissAfterClick is off.
 */
package com.solriza.android.colorselect;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 颜色选择: builds a dialog with a grid of colour swatches; tapping one marks it and tells the
 * listener, and closes the dialog when dismissAfterClick is set.
 */
public class ColorPickerDialog {
	private final Context context;
	private final int[] colors;
	private boolean dismissAfterClick = true;
	private String title;
	/**
	 * Defaults to 0, so before setCheckedColor a swatch is ticked only if one of the colours is 0.
	 */
	private int checkedColor;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	public ColorPickerDialog setDismissAfterClick(boolean dismissAfterClick) {
		this.dismissAfterClick = dismissAfterClick;
		return this;
	}

	public ColorPickerDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ColorPickerDialog setCheckedColor(int color) {
		checkedColor = color;
		return this;
	}

	public ColorPickerDialog setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
		return this;
	}

	public AlertDialog build(int columns) {
		// Swatch height is 48 density-independent pixels converted to pixels; for example, at
		// density 2.0 each row is 96 px tall.
		final int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return colors.length;
			}

			@Override
			public Object getItem(int position) {
				return colors[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView swatch = convertView != null ? (TextView) convertView : new TextView(context);
				swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				swatch.setGravity(Gravity.CENTER);
				int c = colors[position];
				swatch.setBackgroundColor(c);
				// Chooses the tick colour by brightness. If red+green+blue is more than 382, about
				// half of the 765 maximum, the swatch counts as light and gets black text. For
				// example, yellow gives 255+255+0=510 and black text; dark blue gives 0+0+139=139
				// and white text.
				swatch.setTextColor(Color.red(c) + Color.green(c) + Color.blue(c) > 382 ? Color.BLACK : Color.WHITE);
				swatch.setText(c == checkedColor ? "✓" : "");
				return swatch;
			}
		};
		GridView grid = new GridView(context);
		grid.setNumColumns(columns);
		grid.setHorizontalSpacing(4);
		grid.setVerticalSpacing(4);
		grid.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grid);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		final AlertDialog dialog = builder.create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// notifyDataSetChanged runs getView again, so the tick moves to the new swatch
				// before the dialog may close.
				checkedColor = colors[position];
				adapter.notifyDataSetChanged();
				listener.onColorChanged(checkedColor);
				if (dismissAfterClick) {
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}
}
