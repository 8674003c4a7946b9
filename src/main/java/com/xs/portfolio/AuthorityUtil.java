package com.xs.portfolio;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature permissions (codes 1001-1008). A signed-in, non-anonymous user has all of them; a guest
 * has those the server's authz map grants. The state lives for the process and is set again at
 * every login.
 */
public class AuthorityUtil {

	private static boolean anonymousLogin = false;
	private static Map<Integer, Boolean> authorityMap = new HashMap<Integer, Boolean>();

	public static void setAuthorityMap(boolean anonymous, Map<Integer, Boolean> map) {
		anonymousLogin = anonymous;
		authorityMap = map;
	}

	public static boolean isAnonymousLogin() {
		return anonymousLogin;
	}

	public static void setAnonymousLogin(boolean anonymous) {
		anonymousLogin = anonymous;
	}

	public static boolean getAuthorityValue(int code) {
		if (!anonymousLogin) {
			return true;
		}
		Boolean value = authorityMap == null ? null : authorityMap.get(code);
		return value != null && value;
	}

	/**
	 * Same check; a refusal is told to the user.
	 */
	public static boolean getAuthorityValue(Context ctx, int code) {
		boolean value = getAuthorityValue(code);
		if (!value) {
			Toast.makeText(ctx, "游客无此权限，请注册登录后使用", Toast.LENGTH_SHORT).show();
		}
		return value;
	}
}
