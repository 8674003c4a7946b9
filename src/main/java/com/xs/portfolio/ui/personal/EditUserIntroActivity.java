/*
 * Displays the activity_edit_user_intro layout and adds no behaviour beyond the plain Activity.
 */
package com.xs.portfolio.ui.personal;

import android.app.Activity;
import android.os.Bundle;

import com.xs.portfolio.R;

public class EditUserIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_intro);
	}
}
