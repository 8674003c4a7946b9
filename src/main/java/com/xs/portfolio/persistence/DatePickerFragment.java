package com.xs.portfolio.persistence;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog starting at the given date. The chosen date goes to the host activity, which
 * must implement DatePickerHolder; the month is 0-based as in Calendar.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DatePickerHolder {
		public void onDateSeleted(int year, int month, int day);
	}

	private final Date mDate;

	public DatePickerFragment(Date date) {
		mDate = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((DatePickerHolder) getActivity()).onDateSeleted(year, month, day);
	}
}
