package com.xs.portfolio;

import android.content.Context;
import android.os.Environment;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.persistence.Constant;

/**
 * The signed-in user as the screens read it, from AppContext (which restores it from the "uobj"
 * preference). No user, or a guest, reads as user id 0.
 */
public class CommonUtils {

	/** Switches the screens to their built-in sample data. */
	public static final boolean ISFAKE = false;

	public static UserDTO getUserDTO(Context ctx) {
		return ((AppContext) ctx.getApplicationContext()).getmUserDTO();
	}

	public static long getUserId(Context ctx) {
		UserDTO dto = getUserDTO(ctx);
		return dto == null ? 0 : dto.getUserID();
	}

	public static String getUserNickName(Context ctx) {
		UserDTO dto = getUserDTO(ctx);
		return dto == null ? null : dto.getNickName();
	}

	public static String getUserFace(Context ctx) {
		UserDTO dto = getUserDTO(ctx);
		return dto == null ? null : dto.getAvatarUrl();
	}

	/**
	 * The IM client id: "&lt;userId&gt;#&lt;nickName&gt;".
	 */
	public static String getImId(Context ctx) {
		return getUserId(ctx) + "#" + getUserNickName(ctx);
	}

	/**
	 * Null when nobody is signed in.
	 */
	public static AVIMClient getIMClient(Context ctx) {
		if (getUserId(ctx) == 0) {
			return null;
		}
		return AVIMClient.getInstance(getImId(ctx));
	}

	public static String getAvatar(String userId) {
		return Constant.API_FACE_BYUSER + userId;
	}

	/**
	 * 0.1234f gives "12.34%".
	 */
	public static String transferFloatToPercent(float value) {
		return String.format("%.2f%%", value * 100);
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
