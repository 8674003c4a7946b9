/*
 * Builds the user-center screen. On creation it wires the header button, two menu lists, sign-out,
 * the invitation-code link and the lottery link, fills in coins, name and avatar, and asks the
 * version service for the latest version. Network replies arrive through Function callbacks that
 * write shared fields (invitationCode, shareInfo, userDetails) and update views inside fragView,
 * so later clicks reuse what earlier callbacks stored. Other screens call the static updateData to
 * set a flag, and the next onResume reloads the profile through refresh. The invitation dialog
 * needs invitationCode set first and fetches share info until a non-null reply is cached.
 */
package com.xs.portfolio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.CommonUtils;
import com.xs.portfolio.R;
import com.xs.portfolio.adapter.personal.UserProfileDownAdapter;
import com.xs.portfolio.adapter.personal.UserProfileUpAdapter;
import com.xs.portfolio.bean.LotteryInfo;
import com.xs.portfolio.bean.ShareInfo;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.MajorFragment;
import com.xs.portfolio.services.FeedbackService;
import com.xs.portfolio.services.LotteryService;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.services.VersionService;
import com.xs.portfolio.ui.DownloadManager;
import com.xs.portfolio.ui.EditLongTextActivity;
import com.xs.portfolio.ui.LoginActivity;
import com.xs.portfolio.ui.LotteryActivity;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.personal.ChangePWDActivity;
import com.xs.portfolio.ui.personal.EditProfileActivity;
import com.xs.portfolio.util.ImageLoaderUtil;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.util.UserManager;
import com.xs.portfolio.web.Function;

public class UserProfileFragment extends MajorFragment {
	
	/**
	 * Static, so it is shared by every instance. updateData sets it and onResume clears it after
	 * reloading.
	 */
	private static boolean needUpdate = false;

	private View fragView;

	private AppContext appContext;
	private BaseActivity ctx;

	UserProfileUpAdapter dataAdapterUp;
    ListView listMenuUp;
    
	UserProfileDownAdapter dataAdapterDown;
    ListView listMenuDown;
    
    /**
     * Signed-in user read from the application once, in onCreateView. It supplies the avatar URL
     * and the nickname.
     */
    private UserDTO user;
    
	/**
	 * Last reply of the details request. While it is null, the lottery screen is given 0 coins.
	 */
	private UserDetails userDetails;
	
	/**
	 * Cached by the first non-null getShareInfo reply, so later invitation clicks open the dialog
	 * without another request.
	 */
	private ShareInfo shareInfo;
	
	/**
	 * Filled by getInviteCode. While it is null or empty, a click requests it before any dialog
	 * can show.
	 */
	private String invitationCode;

	/**
	 * Only sets the flag. Nothing reloads until some instance's onResume runs, which then calls
	 * refresh once.
	 */
	public static void updateData() {
		needUpdate = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_user_profile, container,
				false);

		appContext = (AppContext) getActivity().getApplication();
		user = appContext.getmUserDTO();

		// Must be assigned before initView and initViewData, because every listener and service
		// call built there captures it.
		ctx = (BaseActivity) this.getActivity();

		initView();
		initViewData();
		
		// Runs once per view creation. Its callback stores the version in AppContext and makes the
		// upper list redraw.
		versionLast(ctx);

		return fragView;
	}

	/**
	 * Wires every click target in the inflated layout. It has to run after fragView is inflated,
	 * since each lookup searches that view.
	 */
	private void initView() {
		ImageButton btnToggoleMenu = (ImageButton) fragView
				.findViewById(R.id.btn_toggle_menu);
		btnToggoleMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});

		TextView title = (TextView) fragView.findViewById(R.id.txv_title);
		title.setText("用户中心");

		Button btnEdit = (Button) fragView.findViewById(R.id.btn_right_action);
		btnEdit.setText("编辑");
		// Resource id 0 clears the background so only the button text shows.
		btnEdit.setBackgroundResource(0);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.showActivityWithoutFinish(ctx, EditProfileActivity.class);
			}
		});

		 listMenuUp = (ListView)fragView.findViewById(R.id.list_menu1);
		 dataAdapterUp = new UserProfileUpAdapter(ctx);
		 listMenuUp.setAdapter(dataAdapterUp);
		 
		 listMenuUp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Rows map to actions by index: 0 opens the password change screen, 1 asks for
				 // feedback of at most 500 characters, and 2 runs a version check with true as its
				 // flag. Any other position does nothing.
				 if(position==0){
					 UIHelper.showActivityWithoutFinish(ctx, ChangePWDActivity.class);
				 } else if (position==1) {
					 Intent intent = new Intent(ctx, EditLongTextActivity.class);
					 intent.putExtra("hintText", "请输入您的评价（500字以内）");
					 intent.putExtra("maxLength", 500);
					 intent.putExtra("title", "评价我们");
					 // Started from the activity, so the result comes back to MainActivity with code 1
					 // (the row position), which hands the text to submitComment.
					 ctx.startActivityForResult(intent, position);
				 } else if (position == 2) {
					 DownloadManager.getDownloadManager().versionLast(ctx, true);
				 }
			}			 
		 });
		 
		 listMenuDown = (ListView)fragView.findViewById(R.id.list_menu2);
		 dataAdapterDown = new UserProfileDownAdapter(ctx);
		 listMenuDown.setAdapter(dataAdapterDown);
		 listMenuDown.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}			 
		 });
		 
			Button signoutBtn = (Button) fragView.findViewById(R.id.btn_signout);
			signoutBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The third argument is an empty string. The callback ignores the Boolean it
					// receives, so the local teardown runs whenever the service calls back.
					UserService.instance().signout(
							ctx,
							CommonUtils.getUserId(ctx),
							"",
							new Function<Boolean>() {
								@Override
								public void apply(Boolean result) {
									// The teardown runs in this order: notify user listeners, log
									// out the application session, delete the saved "uobj"
									// preference, then open the login screen and finish this
									// activity.
									UserManager.getInstance().NotifyUserChange(
											false, false);
									((AppContext) ctx.getApplication())
											.logout();

									SharedPreferences sp = AppConfig
											.getSharedPreferences(ctx);
									Editor editor = sp.edit();
									editor.remove("uobj");
									editor.apply();

									UIHelper.showActivityWithFinish(ctx, LoginActivity.class);
								}
							});
				}
			});
			
			TextView invitationView = (TextView)fragView.findViewById(R.id.show_invitation_code);
			invitationView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// There are three paths. If the code and the share info are both known, the
					// dialog opens at once. If only the code is known, share info is fetched
					// first. If there is no code, the code is fetched and then the same choice is
					// made. An empty code from the server shows nothing.
					if(!TextUtils.isEmpty(invitationCode)) {
						if(shareInfo == null) {
							getShareInfoAndShowInvitaionDialog();
						} else {
							showInvitaionDialog();
						}
					} else {
						UserService.instance().getInviteCode(ctx, CommonUtils.getUserId(ctx), new Function<String>() {
							
							@Override
							public void apply(String t) {
								invitationCode = t;
								if(!TextUtils.isEmpty(t)) {
									if(shareInfo == null) {
										getShareInfoAndShowInvitaionDialog();
									} else {
										showInvitaionDialog();
									}
								}
							}
						});
					}
				}
			});
			
			TextView user_lottry = (TextView) fragView.findViewById(R.id.user_lottry);
			user_lottry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			user_lottry.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LotteryService.instance().getLotteryClass( ctx, new Function<LotteryInfo>() {
						@Override
						public void apply(LotteryInfo lotteryInfo) {
							if(lotteryInfo != null){
								Intent intent = new Intent(ctx, LotteryActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("lotteryRule", lotteryInfo);
								// Coins fall back to 0 when the details or the coin value are
								// missing. For example, a click while details are still loading
								// sends usrCoin 0.
								bundle.putInt("usrCoin", userDetails == null || userDetails.getCoin() == null ? 0 : userDetails.getCoin().intValue());
								intent.putExtras(bundle);
								ctx.startActivity(intent);
							}
						}
					});
				}
			});
	}
	
	/**
	 * Stores the reply only when it is non-null. A null reply leaves shareInfo unset, shows no
	 * dialog, and the next click tries again.
	 */
	private void getShareInfoAndShowInvitaionDialog() {
		ShareService.instance().getShareInfo(ctx, new Function<ShareInfo>() {
			@Override
			public void apply(ShareInfo t) {
				if(t != null) {
					shareInfo = t;
					showInvitaionDialog();
				}
			}
		});
	}
	
	/**
	 * Builds a dark dialog that shows the invitation code and copies it to the clipboard on long
	 * press. Five share buttons each hand the code and shareInfo to ShareService and then close
	 * the dialog.
	 */
	private void showInvitaionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		final View view = ctx.getLayoutInflater().inflate(R.layout.dialog_layout_invitation_code, null);
		TextView inviteCodeView = (TextView) view.findViewById(R.id.invite_code);
		inviteCodeView.setText(invitationCode);
		OnLongClickListener longclick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(invitationCode);
					Toast.makeText(ctx, "邀请码已复制到剪贴板！", Toast.LENGTH_SHORT).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		};
		inviteCodeView.setOnLongClickListener(longclick);
		
		 ImageButton btn_share_friend_circle = (ImageButton) view.findViewById(R.id.btn_share_friend_circle);
		 ImageButton btn_share_qq = (ImageButton) view.findViewById(R.id.btn_share_qq);
		 ImageButton btn_share_weixin = (ImageButton) view.findViewById(R.id.btn_share_weixin);
		 ImageButton btn_share_qzone = (ImageButton) view.findViewById(R.id.btn_share_qzone);
		 ImageButton btn_share_weibo = (ImageButton) view.findViewById(R.id.btn_share_weibo);
		 
		 // Created before the listeners below so that they can dismiss it. Tapping outside the
		 // dialog also cancels it.
		 final AlertDialog dialog = builder.setView(view).create();
		 dialog.setCanceledOnTouchOutside(true);
		 
		 // One listener serves all five buttons and tells them apart by comparing the view with
		 // each captured reference.
		 OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == btn_share_friend_circle) {
					//朋友圈
					ShareService.instance().shareInviteCodeToWebChat(ctx, invitationCode, shareInfo);
				} else if(v == btn_share_qq) {
					//QQ
					ShareService.instance().shareInviteCodeToQQ(ctx, invitationCode, shareInfo);
				} else if(v == btn_share_weixin) {
					//微信好友
					ShareService.instance().shareInviteCodeToWebChatFriend(ctx, invitationCode, shareInfo);
				} else if(v == btn_share_qzone) {
					//QQ空间
					ShareService.instance().shareInviteCodeToQZone(ctx, invitationCode, shareInfo);
				} else if(v == btn_share_weibo) {
					ShareService.instance().shareInviteCodeToWeibo(ctx, invitationCode, shareInfo);
				}
				dialog.dismiss();
			}
		};
		 
		btn_share_friend_circle.setOnClickListener(l);
		btn_share_qq.setOnClickListener(l);
		btn_share_weixin.setOnClickListener(l);
		btn_share_qzone.setOnClickListener(l);
		btn_share_weibo.setOnClickListener(l);
		
		ImageButton close = (ImageButton) view.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does two independent fills: an asynchronous details request for coins and user name, and an
	 * immediate fill of avatar and nickname from the cached UserDTO. Both write txv_user_name, so
	 * if the details reply arrives after the nickname is set, its user name replaces the nickname.
	 */
	protected void initViewData() {
		UserService.instance().details(ctx, CommonUtils.getUserId(ctx), new Function<UserDetails>() {
			@Override
			public void apply(UserDetails u) {
				userDetails = u;
				if(userDetails != null){
					if(userDetails.getCoin() != null){
						TextView txv_user_coin = (TextView) fragView.findViewById(R.id.txv_user_coin);
						// String.valueOf makes setText receive text. Passing the boxed number
						// directly would select the int overload and treat the number as a
						// resource id.
						txv_user_coin.setText(String.valueOf(userDetails.getCoin()));
					}
					if(StringUtils.isNotBlank(userDetails.getUserName())){
						TextView txv_user_name = (TextView) fragView.findViewById(R.id.txv_user_name);
						txv_user_name.setText(userDetails.getUserName());
					}
				}
			}
		});
		
		if (null != user) {
			if (StringUtils.isNotBlank(user.getAvatarUrl())) {
				// The avatar loads only for a non-blank URL. The bitmap is set on the image view
				// when the loader calls back.
				ImageLoaderUtil.getImage(user.getAvatarUrl(), new Function<Bitmap>() {

					@Override
					public void apply(Bitmap img) {
						((ImageView) fragView.findViewById(R.id.img_user_avatar)).setImageBitmap(img);
					}
				});
			}
			
			if (StringUtils.isNotBlank(user.getNickName())) {
				TextView txv_user_name = (TextView) fragView.findViewById(R.id.txv_user_name);
				txv_user_name.setText(user.getNickName());
			}
		}
	}

	/**
	 * Sends the details request again and rewrites the avatar and nickname. The user object is not
	 * re-read from the application, so those come from the object captured in onCreateView.
	 */
	@Override
	public void refresh() {
		initViewData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after refresh, so one updateData call causes one reload, done by
		// whichever instance resumes first.
		if (needUpdate) {
			refresh();
			needUpdate = false;
		}
	}
	
	/**
	 * Sends the feedback with an empty first text argument. The thank-you toast shows whatever
	 * Boolean the callback receives.
	 */
	public void submitComment(String content) {
		FeedbackService.instance().submit(ctx, "", content, new Function<Boolean>() {
			@Override
			public void apply(Boolean t) {
				Toast.makeText(ctx, "感谢您的评价", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 检测当前版本是否最新
	 */
	private void versionLast(Activity context) {
		// Only a non-null reply that contains a "version" key updates the app-wide version and
		// redraws the upper list. Any other reply is ignored.
		Function<JSONObject> lastFun = new Function<JSONObject>() {
			@Override
			public void apply(JSONObject t) {		
				if(t!=null){
					if (t.containsKey("version")) {
						AppContext.setVersion(t.getString("version"));
						 dataAdapterUp.notifyDataSetChanged();
					}
				}
			}
		};
		
		VersionService.instance().last(this.getActivity(), lastFun);
	}
}
