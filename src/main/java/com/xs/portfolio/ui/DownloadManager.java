package com.xs.portfolio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.persistence.Constant;
import com.xs.portfolio.services.VersionService;
import com.xs.portfolio.util.AppUtil;
import com.xs.portfolio.web.Function;

/**
 * Checks the server's latest version against the installed one and offers to download a newer
 * one. The download link is the reply's "url", else the app's share link.
 */
public class DownloadManager {
	private static DownloadManager sInstance;

	public static DownloadManager getDownloadManager() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/**
	 * @param tellLatest also say so when the installed version is the latest
	 */
	public void versionLast(final Activity ctx, final boolean tellLatest) {
		VersionService.instance().last(ctx, new Function<JSONObject>() {
			@Override
			public void apply(JSONObject t) {
				if (t == null || !t.containsKey("version")) {
					return;
				}
				String version = t.getString("version");
				if (version.equals(AppUtil.getVersion(ctx))) {
					if (tellLatest) {
						Toast.makeText(ctx, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				final String url = t.containsKey("url") ? t.getString("url") : Constant.SHARE_URL;
				new AlertDialog.Builder(ctx).setTitle("发现新版本").setMessage("最新版本为" + version + "，是否下载？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}
}
