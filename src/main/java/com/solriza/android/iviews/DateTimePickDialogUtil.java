/*
 * Opens a date picker dialog that starts on today's date. When a date is set, the chosen date is
 * handed as text to the registered onSureLister.
 */
package com.solriza.android.iviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 生日选择: a date picker; the date picked goes to the listener as yyyy-MM-dd.
 */
public class DateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener {
	private final Activity activity;
	private onSureLister onsurelister;

	public interface onSureLister {
		void onSetbirthday(String initDateTime);
	}

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be called before a date is set, because onDateSet calls the listener without a null
	 * check.
	 */
	public void setOnsurelister(onSureLister onsurelister) {
		this.onsurelister = onsurelister;
	}

	public DatePickerDialog dateTimePicKDialog() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("选择生日");
		dialog.show();
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months start at 0, hence month + 1, and %02d pads to two digits. For example,
		// year 2016, month 4 and day 3 give 2016-05-03.
		onsurelister.onSetbirthday(String.format("%d-%02d-%02d", year, month + 1, day));
	}
}
