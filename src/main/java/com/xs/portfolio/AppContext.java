/*
 * Holds process-wide state. onCreate stores the instance, calls LeanCloud.init and ShareSDK.init,
 * and restores the user from JSON kept under "uobj". The user then lives in memory. updateUserDto
 * writes it back, while setmUserDTO, setmAnonymousUserDTO and logout change only memory. The key
 * getters fall back to empty strings with no user. One Volley queue is created on first use and
 * shared by addToRequestQueue.
 */
package com.xs.portfolio;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.initialize.LeanCloud;
import com.xs.portfolio.initialize.ShareSDK;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.BaseApplication;

/**
 * The application: holds the signed-in user (restored from the "uobj" preference), the guest's
 * DTO, the portfolio being edited across the wizard screens, the latest server version and a
 * shared request queue.
 */
public class AppContext extends BaseApplication {

	/**
	 * Set in onCreate, and null until the application has been created.
	 */
	private static AppContext instance;
	/**
	 * Static and held only in memory, so it is not kept across restarts.
	 */
	private static String version;

	private UserDTO mUserDTO;
	private AnonymousUserDTO mAnonymousUserDTO;
	private NewPortfolioDTO portfolio;
	private RequestQueue requestQueue;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls, so anything they reach through getInstance sees this
		// instance.
		instance = this;
		LeanCloud.init(this);
		ShareSDK.init(this);
		// A missing key gives null and leaves mUserDTO null, meaning nobody is signed in.
		String uobj = AppConfig.getSharedPreferences(this).getString("uobj", null);
		if (uobj != null) {
			mUserDTO = JSON.parseObject(uobj, UserDTO.class);
		}
	}

	public UserDTO getmUserDTO() {
		return mUserDTO;
	}

	public void setmUserDTO(UserDTO userDTO) {
		this.mUserDTO = userDTO;
	}

	/**
	 * A guest session replaces any signed-in user.
	 */
	public void setmAnonymousUserDTO(AnonymousUserDTO anonymousUserDTO) {
		this.mAnonymousUserDTO = anonymousUserDTO;
		// Only memory is cleared. The "uobj" preference keeps whatever was written last, and
		// onCreate reads it again on the next start.
		this.mUserDTO = null;
	}

	/**
	 * Writes the (locally changed) user back to the "uobj" preference.
	 */
	public void updateUserDto() {
		// With no user, the stored value is left as it was.
		if (mUserDTO != null) {
			AppConfig.getSharedPreferences(this).edit().putString("uobj", JSON.toJSONString(mUserDTO)).apply();
		}
	}

	public void logout() {
		mUserDTO = null;
	}

	@Override
	public String getUserKey() {
		// Returns an empty string, not null, when no user is set. getSecretKey follows the same
		// rule.
		return mUserDTO == null ? "" : mUserDTO.getUserKey();
	}

	@Override
	public String getSecretKey() {
		return mUserDTO == null ? "" : mUserDTO.getSecretKey();
	}

	public NewPortfolioDTO getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(NewPortfolioDTO portfolio) {
		this.portfolio = portfolio;
	}

	public void cleanPortFolio() {
		this.portfolio = null;
	}

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		AppContext.version = version;
	}

	public RequestQueue getRequestQueue() {
		// Built on first use and reused for every later request.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets the queue cancel every request sharing it in one cancelAll(tag) call.
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
