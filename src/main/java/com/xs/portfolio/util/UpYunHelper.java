package com.xs.portfolio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.upyun.block.api.UpYun;

import java.io.File;

/**
 * 上传图片到又拍云
 */
public class UpYunHelper {

	private final static String BUCKET_NAME = "YOUR_BUCKET_NAME";
	private final static String OPERATOR_NAME = "YOUR_OPERATOR_NAME";
	private final static String OPERATOR_PWD = "YOUR_OPERATOR_PASSWORD";

	public interface UpYunUploadCallback {
		void onUploadSuccess(String path, String msg);

		void onUploadFailed(String msg);
	}

	/**
	 * Stores the file at localPath in the bucket under /type/owner/time (owner 0 when null, the
	 * file's extension kept) off the main thread, and hands that path back on the main thread.
	 */
	public static void upload(Context ctx, final Long ownerId, final int type, final String localPath, final UpYunUploadCallback cb) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(localPath);
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				final String path = String.format("/%d/%d/%d%s", type, ownerId == null ? 0 : ownerId,
						System.currentTimeMillis(), dot < 0 ? "" : name.substring(dot));
				final boolean ok = new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD).writeFile(path, file, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							cb.onUploadSuccess(path, "上传成功");
						} else {
							cb.onUploadFailed("上传失败");
						}
					}
				});
			}
		}).start();
	}
}
