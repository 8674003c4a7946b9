/*
 * Backs a comment list view with a list of CommentsData, filling each row with avatar, floor
 * number, author, source, text, time and like/dislike counts. Row views are inflated once and
 * reused through a ViewHolder kept as the view's tag. The holder also handles clicks on the
 * avatar, reply, like and dislike areas. Any click other than the avatar needs a logged-in user. A
 * successful vote through VoteService raises the local count and redraws. The refresh and add
 * methods change the list passed to the constructor in place, then notify the view.
 */
package com.xs.portfolio.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.CommentsData;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.VoteService;
import com.xs.portfolio.ui.AddCommentsActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.UserDetailsActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.web.Function;

import java.util.List;

public class CommentsListAdapter extends BaseAdapter {

	BaseActivity context;
	/**
	 * Held by reference, so refresh and add change the caller's own list.
	 */
	List<CommentsData> list;
	LayoutInflater inflater;

	public CommentsListAdapter(BaseActivity context, List<CommentsData> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it follows the row's place, not a particular comment.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflating, view lookup and listener wiring happen only for a new row; a recycled row
		// reuses its tagged holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.portfolio_details_comments_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.userFace = (NetworkImageView) convertView.findViewById(R.id.user_face);
			viewHolder.userFace.setOnClickListener(viewHolder);
			viewHolder.floor = (TextView) convertView.findViewById(R.id.ptf_details_user_face);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.ptf_details_user_name);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.ptf_details_comment_time);
			viewHolder.client = (TextView) convertView.findViewById(R.id.ptf_details_comment_client);
			viewHolder.content = (TextView) convertView.findViewById(R.id.ptf_details_comment_content);
			viewHolder.like = (TextView) convertView.findViewById(R.id.comments_like_txt);
			viewHolder.dislike = (TextView) convertView.findViewById(R.id.comments_dislike_txt);
			viewHolder.layout_forward = (LinearLayout) convertView.findViewById(R.id.comments_forward);
			viewHolder.layout_like = (LinearLayout) convertView.findViewById(R.id.comments_like);
			viewHolder.layout_dislike = (LinearLayout) convertView.findViewById(R.id.comments_dislike);
			viewHolder.layout_forward.setOnClickListener(viewHolder);
			viewHolder.layout_like.setOnClickListener(viewHolder);
			viewHolder.layout_dislike.setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentsData data = (CommentsData) getItem(position);
		// The holder's listener reads position and userId at click time, so both must be rebound
		// on every call; otherwise a recycled row would act on the comment it showed before.
		viewHolder.postion = position;
		viewHolder.userId = data.getUserId();
		// Floors count from one: position 0 shows "1楼".
		viewHolder.floor.setText((position + 1) + "楼");
		// Setting the default before the URL makes the placeholder show while the face image
		// loads.
		viewHolder.userFace.setDefaultImageResId(R.drawable.head_default);
		viewHolder.userFace.setImageUrl(data.getFace(), ImageLoaderUtil.getImageLoader());
		viewHolder.userName.setText(data.getUserName());
		viewHolder.client.setText(data.getSource());
		viewHolder.content.setText(data.getContent());
		viewHolder.like.setText(data.getLike() + "");
		viewHolder.dislike.setText(data.getDislike() + "");
		viewHolder.createTime.setText(data.getCreateTime());

		return convertView;
	}

	public class ViewHolder implements View.OnClickListener {
		int postion;
		TextView floor;
		NetworkImageView userFace;
		TextView userName;
		TextView createTime;
		TextView client;
		TextView content;
		TextView like;
		TextView dislike;
		LinearLayout layout_forward;
		LinearLayout layout_like;
		LinearLayout layout_dislike;

		long userId;

		public void onClick(View v) {
			// The comment is looked up from the bound position when the click happens, and is
			// final so the vote callbacks can capture it.
			final CommentsData data = (CommentsData) getItem(postion);
			if (v == userFace) {
				Intent intent = new Intent(context, UserDetailsActivity.class);
				intent.putExtra("userId", userId);
				context.startActivity(intent);
			} else {
				long currentUserId = CommonUtils.getUserId(context);
				if (currentUserId == 0) {// 没有登录，继续登录
					UIHelper.showActivityWithFinish(context, LoginActivity.class);
					// Returning here skips every permission check and action below.
					return;
				}
				if (v == layout_forward) {// 跟帖
					if (AuthorityUtil.getAuthorityValue(context, 1001)) {
						Intent intent = new Intent(context, AddCommentsActivity.class);
						// The reply screen gets the comment's displayed text, not its id.
						intent.putExtra("content", content.getText().toString());
						context.startActivity(intent);
					}
				} else if (v == layout_like) {// 点赞
					if (AuthorityUtil.getAuthorityValue(context, 1002)) {
						VoteService.instance().up(context, data.getId(), EntityType.comment.name(), currentUserId, new Function<Boolean>() {
							public void apply(Boolean result) {
								if (result) {// 可以点赞
									// The captured CommentsData object is updated in place, so the
									// redraw shows the new count without refetching, even if this
									// row has since been reused.
									data.setLike(data.getLike() + 1);
									notifyDataSetChanged();
								} else {
									// A false result means the server refused the vote, so the
									// count is left unchanged.
									context.showConsistToast("已经点赞或者吐槽，无需再点");
								}
							}
						});
					}
				} else if (v == layout_dislike) {// 吐槽
					if (AuthorityUtil.getAuthorityValue(1002)) {
						VoteService.instance().down(context, data.getId(), EntityType.comment.name(), currentUserId, new Function<Boolean>() {
							public void apply(Boolean result) {
								if (result) {// 可以吐槽
									data.setDislike(data.getDislike() + 1);
									notifyDataSetChanged();
								} else {
									context.showConsistToast("已经点赞或者吐槽，无需再点");
								}
							}
						});
					} else {
						Toast.makeText(context, R.string.no_right_to_operate, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * 完全刷新数据
	 * 
	 * @param newList
	 */
	public void refresh(List<CommentsData> newList) {
		// If newList is this same list object, clear empties it first and the adapter ends up
		// empty.
		list.clear();
		list.addAll(newList);
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 */
	public void add(CommentsData data) {
		list.add(data);
		notifyDataSetChanged();
	}

	/**
	 * 添加数据集合
	 * 
	 * @param list
	 */
	public void add(List<CommentsData> list) {
		// this.list is the field; the parameter of the same name is the batch being appended.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
