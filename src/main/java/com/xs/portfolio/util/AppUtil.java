/*
 * Static helpers around the Android context. They give the package name and installed version,
 * tell whether a network is connected, list address-book phone numbers and write a bitmap to a PNG
 * file. Each call stands alone, with no state shared between them.
 */
package com.xs.portfolio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * The installed versionName, "" when unknown.
	 */
	public static String getVersion(Context ctx) {
		try {
			// Looks up this app's own package, so the catch only covers a lookup failure.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info is null when no network is active, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Every phone number in the address book, as stored.
	 */
	public static List<String> getPhoneNumber(Context ctx) {
		List<String> numbers = new ArrayList<String>();
		// Asks only for the number column, so getString(0) below reads it; no filter and no sort
		// order.
		Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			// The cursor is closed after reading; a null cursor yields an empty list.
			cursor.close();
		}
		return numbers;
	}

	/**
	 * Writes bitmap as PNG to dir/fileName, creating dir.
	 */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		// The mkdirs result is ignored; if the folder can't be made, opening the file fails and is
		// logged.
		folder.mkdirs();
		// try-with-resources closes the stream on both success and failure.
		try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("AppUtil", "save bitmap failed", e);
		}
	}
}
