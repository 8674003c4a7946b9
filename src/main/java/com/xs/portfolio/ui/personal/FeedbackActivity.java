/*
 * Collects feedback text and a contact email and submits them through FeedbackService, clearing
 * both fields and showing a long toast when the service calls back. An underlined label opens the
 * feedback history screen without finishing this one.
 */
package com.xs.portfolio.ui.personal;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.FeedbackService;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.web.Function;

/**
 * 反馈意见
 * 
 */
public class FeedbackActivity extends BaseActivity {

	TextView txvHistoryFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle("意见反馈");
		initView();
	}

	private void initView() {
		setRightButton("发送", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.edt_feedback))
						.getEditableText().toString();
				// The content is checked before the email, so an empty form reports only the
				// missing content; the email gets no format check.
				if (StringUtils.isBlank(content)) {
					showToast("反馈内容不能为空。");
				} else {
					String email = ((EditText) findViewById(R.id.edt_email))
							.getEditableText().toString();
					if (StringUtils.isBlank(email)) {
						showToast("邮箱不能为空。");
					} else {
						FeedbackService.instance().submit(FeedbackActivity.this,
								email, content, new Function<Boolean>() {
									// The callback's boolean is not checked, so the fields are
									// cleared and the confirmation shown whatever it reports.
									@Override
									public void apply(Boolean t) {
										((EditText) findViewById(R.id.edt_feedback))
												.getEditableText().clear();
										((EditText) findViewById(R.id.edt_email))
												.getEditableText().clear();
										Toast.makeText(FeedbackActivity.this, "反馈已收到",
												Toast.LENGTH_LONG).show();
									}
								});
					}
				}
			}
		});
		txvHistoryFeedback = (TextView) findViewById(R.id.txv_history_feedback);
		// The label's existing text is wrapped in u tags and parsed as HTML so it is drawn
		// underlined like a link.
		txvHistoryFeedback.setText(Html.fromHtml("<u>"
				+ txvHistoryFeedback.getText() + "</u>"));
		txvHistoryFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showActivityWithoutFinish(FeedbackActivity.this,
						FeedbackHistoryActivity.class);
			}
		});
	}
}
