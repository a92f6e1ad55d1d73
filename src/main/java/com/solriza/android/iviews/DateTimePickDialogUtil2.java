/*
 * Shows an alert dialog with a date picker above a 24-hour time picker. Both are preset from
 * initDateTime, or from the current time when that text does not parse. Confirming builds the
 * picked moment, formats it with the shared pattern and writes it into target. It then compares
 * that moment with the endTime and deadline texts captured at construction to decide whether the
 * end and deadline views receive the same text. The cancel button only closes the dialog.
 */
package com.solriza.android.iviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 活动时间选择: a date and a time picker starting at the given text; the value picked is written into
 * the target in the editor's form "2016-5-3 8:00". Given the end and deadline texts (the start's
 * call), a later start moves the end to it and an earlier start moves the deadline to it.
 */
public class DateTimePickDialogUtil2 {
	/**
	 * One pattern serves both to parse the inputs and to format the result. It has no zero padding
	 * on month, day or hour, so 3 May 2016 at 08:00 becomes 2016-5-3 8:00.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm");
	private final Activity activity;
	private final String initDateTime, endTime, deadline;

	public DateTimePickDialogUtil2(Activity activity, String initDateTime, String endTime, String deadline) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.endTime = endTime;
		this.deadline = deadline;
	}

	/**
	 * Returns null for text the pattern cannot read, and callers treat null as no value.
	 */
	private Date parse(String s) {
		try {
			return format.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public AlertDialog dateTimePicKDialog(final TextView target, final TextView end, final TextView deadlineView) {
		Calendar c = Calendar.getInstance();
		Date init = parse(initDateTime);
		if (init != null) {
			c.setTime(init);
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		return new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the fields down to minutes are set. The current seconds that
						// getInstance carries are dropped when the value is formatted to text.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						String text = format.format(picked.getTime());
						target.setText(text);
						// All three values come from minute-precision text, so the comparisons
						// never see seconds. If e or d is null because its text did not parse,
						// that view is left unchanged.
						Date e = parse(endTime), d = parse(deadline), p = parse(text);
						// before and after are strict, so an equal time changes neither view.
						if (e != null && e.before(p)) {
							end.setText(text);
						}
						if (d != null && d.after(p)) {
							deadlineView.setText(text);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
