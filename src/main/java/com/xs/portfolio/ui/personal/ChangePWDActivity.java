/*
 * Lets a signed-in user change their password: a submit click checks the old, new and confirm
 * fields in turn, stops at the first failing check with a toast, and otherwise sends the old and
 * new passwords with the stored user id to UserService. When the service reports success, a toast
 * is shown and the screen closes half a second later through a delayed UIHandler message.
 */
package com.xs.portfolio.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

import m.framework.utils.UIHandler;

public class ChangePWDActivity extends BaseActivity {

	EditText edtOldPwd;

	EditText edtNewPwd;

	EditText edtConfirmPwd;

	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		setTitle("修改密码");
		edtOldPwd = (EditText) findViewById(R.id.edt_old_pwd);
		edtNewPwd = (EditText) findViewById(R.id.edt_new_pwd);
		edtConfirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// Checks run in a fixed order, so only the first problem is reported; the confirm field
		// needs no blank check of its own because it can only match a new password that has
		// already passed the blank check.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpwd = edtOldPwd.getText().toString();
				if (StringUtils.isBlank(oldpwd)) {
					showToast("旧密码不能为空!");
				} else {
					String newPwd = edtNewPwd.getText().toString();
					if (StringUtils.isBlank(newPwd)) {
						showToast("新密码不能为空!");
					} else {
						String rePwd = edtConfirmPwd.getText().toString();
						if (!newPwd.equals(rePwd)) {
							showToast("两次输入的密码不相同!");
						} else {
							final Context ctx = ChangePWDActivity.this;
							Long userId = CommonUtils.getUserId(ctx);
							UserService.instance().changepwd(ctx, userId,
									oldpwd, newPwd, new Function<Boolean>() {
										@Override
										public void apply(Boolean t) {
											// Boolean.TRUE.equals keeps a null result from being
											// unboxed; any result other than true leaves the
											// screen open with no message from here.
											if (Boolean.TRUE.equals(t)) {
												showToast("密码修改成功!");
												// A final reference to the activity is captured so
												// the delayed callback can finish this screen.
												final ChangePWDActivity activity = ChangePWDActivity.this;
												UIHandler.sendEmptyMessageDelayed(
														0, 500,
														new Handler.Callback() {
															@Override
															public boolean handleMessage(
																	Message msg) {
																activity.finish();
																return true;
															}
														});
											}
										}
									});

						}

					}
				}
			}
		});
	}
}
