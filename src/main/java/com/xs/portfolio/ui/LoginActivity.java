/*
 * Lets a user enter the app by account and password, as an anonymous user, or through a
 * third-party platform via ShareService, and it also opens registration. Every successful route
 * ends in goHome. goHome notifies UserManager, sends the push installation id to the server, and
 * stores non-anonymous users in AppContext before showing the home screen. Shared preferences hold
 * the remember-me fields, the JSON of the cached anonymous user and the JSON of the last signed-in
 * user.
 */
package com.xs.portfolio.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.xs.portfolio.AppConfig;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.AuthorityUtil;
import com.xs.portfolio.R;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.services.UserService;
import com.xs.portfolio.util.StringUtils;
import com.xs.portfolio.util.UserManager;
import com.xs.portfolio.web.Function;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

	AutoCompleteTextView mobileInput;
	EditText passWordInput;
	CheckBox ckbRemember;
	Button anonymousLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login_page);
		TextView register = (TextView)findViewById(R.id.btn_register);
		
		anonymousLogin = (Button) findViewById(R.id.anonymous_login);
		anonymousLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					 SharedPreferences prefer = AppConfig.getSharedPreferences(LoginActivity.this);
					// An anonymous identity saved earlier is parsed from JSON and reused, so a
					// registration request is sent only when none is stored.
					if(prefer.contains("anonynousDto")){
						String str = prefer.getString("anonynousDto", null);
						AnonymousUserDTO dto = JSON.parseObject(str, AnonymousUserDTO.class);
				        
						AppContext.getInstance().setmAnonymousUserDTO(dto);
						// The first argument is true on both anonymous paths, and the identity's
						// authz values are passed along with it.
						AuthorityUtil.setAuthorityMap(true, dto.getAuthz());
				    	goHome(dto);
					}else{
						UserService.instance().anonynousRegister(LoginActivity.this, new Function<AnonymousUserDTO>() {
							@Override
							public void apply(AnonymousUserDTO t) {
								if(t != null){
									AppContext.getInstance().setmAnonymousUserDTO(t);
									AuthorityUtil.setAuthorityMap(true, t.getAuthz());
									
									SharedPreferences prf = AppConfig.getSharedPreferences(LoginActivity.this);
								    SharedPreferences.Editor edit = prf.edit();
								    
									
									String str = JSON.toJSONString(t);
									edit.putString("anonynousDto",str);
									// commit writes synchronously, so the new identity is stored
									// before goHome leaves this screen.
									edit.commit(); 					    	
							    	goHome(t);
								}
							}
						});
					}
			}
		}); 
		
		
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 UIHelper.showActivityWithoutFinish(LoginActivity.this, RegisterActivity.class);
			}
		});
		((ImageButton)this.findViewById(R.id.btn_share_weibo)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				shareLogin(SinaWeibo.NAME);
			}
		});
		((ImageButton)this.findViewById(R.id.btn_share_qq)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				shareLogin(QQ.NAME);
			}
		});
		((ImageButton)this.findViewById(R.id.btn_share_weixin)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				shareLogin(Wechat.NAME);
			}
		});
		((ImageButton)this.findViewById(R.id.btn_share_email)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				shareLogin(Email.NAME);
			}
		});
		
		ckbRemember = (CheckBox)this.findViewById(R.id.keeppassword);
		initLoginView();
		initRememberMe();
	}
	/**
	 * The callback gets either an Exception, whose message is shown as a toast, or a UserDTO,
	 * which marks the login as non-anonymous before goHome. A null result or any other type does
	 * nothing.
	 */
	private void shareLogin(final String loginName) {
		ShareService.instance().autoLogin(this, loginName, new Function<Object>() {
			@Override
			public void apply(Object obj) {
				if(obj != null){
					if(obj instanceof Exception){
						showToast(((Exception)obj).getMessage());
					}else if( obj instanceof UserDTO){
						AVAnalytics.onEvent(LoginActivity.this, "第三方登录("+loginName+")。");
						AuthorityUtil.setAnonymousLogin(false);
						goHome((UserDTO)obj);
					}
				}
			}
		});
	}
	
	/**
	 * The installation is saved in the background. Only when that save reports no error is its id
	 * sent to UserService, and the reply to that call is ignored.
	 */
	private void alertInstallId(){
		    AVInstallation installation = AVInstallation.getCurrentInstallation();
			
			// 保存
			installation.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if(e == null){
						String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
						UserService.instance().alertInstallID(LoginActivity.this, installationId, new Function<Boolean>() {
							
							@Override
							public void apply(Boolean t) {
								
							}
						});
					}
				}
			});
	}
	
	/**
	 * The user change is announced first, with the current anonymous flag. Only a non-anonymous
	 * user is stored in AppContext and refreshed there.
	 */
	protected void goHome(UserDTO obj) {
		UserManager.getInstance().NotifyUserChange(true, AuthorityUtil.isAnonymousLogin());
		alertInstallId();
		if(!AuthorityUtil.isAnonymousLogin()){
			AppContext appContext = (AppContext) getApplication();
			appContext.setmUserDTO(obj);
			appContext.updateUserDto();
		}
		UIHelper.showHome(this);
	}
	
	/**
	 * Depends on initLoginView having run, because it writes into mobileInput and passWordInput.
	 * The stored name and password fill the fields only when the remember-me flag is set, and the
	 * checkbox always mirrors that flag.
	 */
	private void initRememberMe() {
		SharedPreferences pref = AppConfig.getSharedPreferences(this);
		String uname = pref.getString("uname","");
		String upwd = pref.getString("upwd","");
		boolean remeberMe = pref.getBoolean("rememberme", false);

		if(remeberMe){
			mobileInput.setText(uname);
			passWordInput.setText(upwd);
		}
		ckbRemember.setChecked(remeberMe); 
	}

	private void initLoginView(){
		mobileInput = (AutoCompleteTextView)this.findViewById(R.id.login_account);
		passWordInput = (EditText)this.findViewById(R.id.login_password);
	}
	
	
	@Override
	public void showProgressDialog() {
		showProgressDialog("正在登录...");
	}
	/**
	 * Applies an underline, a click handler that does nothing and blue text, each over the whole
	 * text from 0 to its length.
	 */
	private SpannableString getClickableSpan(CharSequence str) {
		SpannableString spanableInfo = new SpannableString(str);
		
		UnderlineSpan us = new UnderlineSpan();  
		spanableInfo.setSpan(us,0,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ClickableSpan span  = new ClickableSpan(){
			@Override
			public void onClick(View widget) {
			}
		};           
		spanableInfo.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
		spanableInfo.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	public void onClickBack(View view){
		this.finish();
	}
	
	public void onLoginClick(View view){
		final String account = mobileInput.getEditableText().toString();
		final String password = passWordInput.getEditableText().toString();
		
		// The account is checked before the password, so only the first blank field gets a toast.
		if(StringUtils.isBlank(account)){
			showToast(getResources().getString(R.string.login_error_phone_number_empty));
		}else if(StringUtils.isBlank(password)){
			showToast(getResources().getString(R.string.login_error_password_empty));
		}else{
			UserService.instance().signin(this, account, password, new Function<UserDTO>() {
				@Override
				public void apply(UserDTO t) {
					AVAnalytics.onEvent(LoginActivity.this, "用户登录。");
					// Password login clears the anonymous state by passing false with an empty
					// authority map.
					AuthorityUtil.setAuthorityMap(false, new HashMap<>());
					SharedPreferences appPreferences = AppConfig.getSharedPreferences(LoginActivity.this);
				    SharedPreferences.Editor edit = appPreferences.edit();
				    // When the box is unchecked the saved name and password are removed and the
				    // flag is set false, so initRememberMe leaves the fields empty next time.
				    if(ckbRemember.isChecked()){ 
				    	edit.putString("uname", account);
				    	edit.putString("upwd", password);
				    	edit.putBoolean("rememberme", true);
				    }else{ 
				    	edit.remove("uname");
				    	edit.remove("upwd");
				    	edit.putBoolean("rememberme", false);
				    }
					String str = JSON.toJSONString(t);
					
					// The user is saved as JSON together with the remember-me changes in one
					// apply. apply writes asynchronously, so goHome runs without waiting for the
					// disk.
					edit.putString("uobj", str); 
			    	edit.apply();
					
			    	goHome(t);
				}
			});
			
		}
	}
}
