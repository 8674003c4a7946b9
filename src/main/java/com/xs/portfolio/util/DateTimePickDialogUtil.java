/*
 * Builds a dialog with a date picker above a 24-hour time picker, both set to the given
 * "yyyy-MM-dd HH:mm" text. Pressing "设置" writes the chosen moment, in that same form, into the
 * given TextView. The constructor only stores the activity and the starting text;
 * dateTimePicKDialog builds the dialog and shows it. Each call makes a new dialog and new pickers.
 */
package com.xs.portfolio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog. It starts at the given "yyyy-MM-dd HH:mm" text (now if the text
 * does not parse) and writes the chosen moment back in the same form.
 */
public class DateTimePickDialogUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private final Activity activity;
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	@SuppressWarnings("deprecation")
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		// A fixed locale keeps the digits and layout of the text the same whatever the device
		// language; the click listener reuses this formatter.
		final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			// On a ParseException the calendar keeps the current time, so the pickers open at now.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			// starts at now
		}
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar months count from 0, as the DatePicker's do, so the value passes straight
		// through.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// Wrapped in a ScrollView so both pickers stay reachable when the dialog is shorter than
		// they are.
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(layout);

		// The dialog title shows the starting text. The negative button has no listener, so it
		// only dismisses. show() displays the dialog before returning it.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(scroll)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds keep the current time's values, but the format
						// drops them, so only up to minutes is written.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
