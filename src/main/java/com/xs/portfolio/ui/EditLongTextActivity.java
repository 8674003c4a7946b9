/*
 * Lets the user edit one block of text and hands it back to the caller as an activity result.
 * onCreate fills the title, hint, length limit and starting text from the intent extras. It then
 * wires the back button to finish with no result and shows the right-hand button, which returns
 * the text.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.ui.personal.EditUserIntroActivity;

/**
 * Edits a long text on the intro screen's layout. In: "title", "hintText", "maxLength" and the
 * current "content". "确定" returns the text under "longTextContent" with RESULT_OK; back returns
 * nothing.
 */
public class EditLongTextActivity extends EditUserIntroActivity {

	private EditText edtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views below are looked up only after super.onCreate, so they come from the layout
		// the superclass sets up.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.txv_title)).setText(intent.getStringExtra("title"));
		edtContent = (EditText) findViewById(R.id.edt_content);
		edtContent.setHint(intent.getStringExtra("hintText"));
		// A missing "maxLength" extra means a limit of 500 characters; the LengthFilter rejects
		// typing or pasting beyond it.
		edtContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intent.getIntExtra("maxLength", 500)) });
		// Set after the filter is installed, so a starting text longer than the limit is cut down
		// to it.
		edtContent.setText(intent.getStringExtra("content"));

		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnDone = (Button) findViewById(R.id.btn_right_action);
		btnDone.setText("确定");
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The caller reads the edited text under this key only when the result code is
				// RESULT_OK.
				data.putExtra("longTextContent", edtContent.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
