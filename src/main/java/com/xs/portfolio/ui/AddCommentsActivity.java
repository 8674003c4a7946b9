/*
 * Lets a signed-in user write text and either post it as a standalone update or attach it as a
 * comment to one portfolio. The choice rests on the portfolio_id extra: zero sends the text
 * through TwitterService, any other value builds a CommentDTO for CommentService, and in both
 * cases the screen closes once the service callback runs. Toolbar buttons insert markers into the
 * text at the cursor, and a checkbox, shown only for portfolio comments, asks for the comment to
 * be copied to the home page.
 */
package com.xs.portfolio.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.CommentDTO;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.CommentService;
import com.xs.portfolio.services.TwitterService;
import com.xs.portfolio.web.Function;

public class AddCommentsActivity extends BaseActivity implements View.OnClickListener {

	private EditText etContent;
	private CheckBox forward;

	/**
	 * Portfolio being commented on; 0 means no portfolio and switches both the layout and the send
	 * path to a plain update.
	 */
	long pId;

	/**
	 * Optional prefilled text passed in by the caller.
	 */
	String content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_details);
		// When the permission check fails the activity finishes before any view is wired, so no
		// click handler can run.
		if (!AuthorityUtil.getAuthorityValue(this, 1008)) {
			finish();
		} else {
			pId = getIntent().getLongExtra("portfolio_id", 0);
			content = getIntent().getStringExtra("content");
			initTextView();
			etContent = (EditText) findViewById(R.id.add_comments);
			if (content != null) {
				etContent.setText(content);
			}
			forward = (CheckBox) findViewById(R.id.checkbox_forward);
			// The forward option only applies to portfolio comments, so it is hidden for
			// standalone updates.
			if (pId == 0) {
				forward.setVisibility(View.GONE);
			} else {
				forward.setVisibility(View.VISIBLE);
				forward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
			}
		}
	}

	private void initTextView() {

		TextView back = (TextView) findViewById(R.id.btn_back);
		TextView send = (TextView) findViewById(R.id.btn_send);
		TextView stock = (TextView) findViewById(R.id.at_stock);
		TextView user = (TextView) findViewById(R.id.at_user);

		back.setOnClickListener(this);
		send.setOnClickListener(this);
		stock.setOnClickListener(this);
		user.setOnClickListener(this);

		TextView name = (TextView) findViewById(R.id.comment_name);
		AppContext appContext = (AppContext) getApplication();
		UserDTO users = appContext.getmUserDTO();
		// Falls back to a fixed placeholder name when no user is stored in the application.
		name.setText(getResources().getString(R.string.portfolio_details_comments_title, users == null ? "未登陆用户" : users.getNickName()));

	}

	public void onSmileFace(View view) {

	}

	public void onTicketSupport(View view) {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		int index;
		switch (id) {
			case R.id.btn_back:// 返回
				finish();
				break;
			case R.id.btn_send:// 发送
				// Standalone update path; return skips the comment code below so only one service
				// is called.
				if (pId == 0) {
					TwitterService.instance().publish(this, CommonUtils.getUserId(this), etContent.getEditableText().toString(), new Function<Long>() {

						@Override
						public void apply(Long t) {
							finish();
						}
					});
					return;
				}

				CommentDTO data = new CommentDTO();
				data.setUserId(CommonUtils.getUserId(this));
				data.setCommentedId(pId);
				data.setType(EntityType.pfolio.name());
				data.setContent(etContent.getEditableText().toString());
				data.setSource("Android");
				// Forwarding follows the checkbox state at send time, not any earlier change.
				data.setToHomepage(forward.isChecked());
				// The activity stays open until the service calls back, so the screen closes only
				// after the create call reports back.
				CommentService.instance().create(this, data, new Function<Long>() {

					@Override
					public void apply(Long t) {
						finish();

					}
				});
				break;
			case R.id.at_stock: // 关联股票
				// Inserts a pair of dollar signs and puts the cursor between them, e.g. with the
				// cursor at 4 the text gets "$" at 4 and 5 and the cursor moves to 5, ready for a
				// stock name.
				index = etContent.getSelectionStart();
				Editable editable = etContent.getText();
				editable.insert(index, "$");
				editable.insert(index + 1, "$");
				etContent.setSelection(index + 1);
				break;
			case R.id.at_user:
				index = etContent.getSelectionStart();
				// Inserts a single at-sign at the cursor; the cursor is not moved explicitly here.
				etContent.getText().insert(index, "@");
				break;
			default:
				break;
		}
	}
}
