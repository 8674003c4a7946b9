/*
 * Mirrors the portfolio folder of an UpYun bucket into a local upyun directory on external storage
 * and lists the mirrored images. When the class is first initialized, the single instance is
 * created and a background sync starts. The sync downloads remote files missing locally and
 * deletes local files no longer listed remotely. download keeps every write inside the local root.
 */
package com.xs.portfolio.services;

import android.os.Environment;

import com.upyun.block.api.UpYun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpYunService {

	private static UpYunService instance = null;

	private final static String BUCKET_NAME = "YOUR_BUCKET_NAME";
	private final static String OPERATOR_NAME = "YOUR_OPERATOR_NAME";
	private final static String OPERATOR_PWD = "YOUR_OPERATOR_PASSWORD";

	private final static String localDirRoot = "/upyun";

	/**
	 * The constructor overwrites this with the external-storage path, so this data-directory value
	 * is only seen before construction finishes.
	 */
	private String local_dir_root = Environment.getDataDirectory().getAbsolutePath() + "/upyun";

	private UpYun upyun = null;

	private UpYunService() {
		upyun = new UpYun(BUCKET_NAME, OPERATOR_NAME, OPERATOR_PWD);
		local_dir_root = Environment.getExternalStorageDirectory().getAbsoluteFile() + localDirRoot;
	}

	// Sync the local portfolio images in the background as soon as the class is loaded
	static {
		// Static initializers run in textual order, so this runs after instance is set to null
		// above. A null assignment placed after this block would discard the instance just
		// created.
		instance().refreshPortfolioImages();
	}

	public static UpYunService instance() {
		if (instance == null) {
			instance = new UpYunService();
		}
		return instance;
	}

	public List<UpYun.FolderItem> list(String dir) {
		return upyun.readDir(dir);
	}

	public void upload() {

	}

	public String download(String filePath, String localPath) {

		File root = new File(local_dir_root);
		File local = new File(root, localPath);
		// localPath is resolved against the root. For a path that leaves it, such as ../other,
		// null is returned and nothing is written.
		if (!isWithin(root, local)) {
			return null;
		}
		File dir = local.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		upyun.readFile("/" + filePath, local);
		return local.getAbsolutePath();
	}

	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling such as /sdcard/upyun2/x does not count
			// as inside /sdcard/upyun.
			return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void refreshPortfolioImages() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, File> fMap = new HashMap<>();
				
				File local = new File(local_dir_root, "portfolio");
				if (local.exists()) {
					File[] files = local.listFiles();
					for (File file : files) {
						if (file.isFile()) {
							fMap.put(file.getName(), file);
						}
					}
				}
				
				List<UpYun.FolderItem> files = list("portfolio");
				// An empty or missing remote listing skips both downloads and deletions, so local
				// files are kept when the listing returns nothing.
				if (files != null && files.size() != 0) {
					for (UpYun.FolderItem item : files) {
						// Files present on both sides are dropped from the map and not downloaded
						// again. Only names are compared, not contents.
						if (fMap.containsKey(item.name)) {
							fMap.remove(item.name);
							continue;
						}
						
						String fpath = "/portfolio/" + item.name;
						// The same /portfolio/name path serves as the remote path and as a child
						// of the local root.
						download(fpath, fpath);
					}
					
					// Local files no longer present remotely are deleted
					Collection<File> ff = fMap.values();
					for (Iterator<File> iterator = ff.iterator(); iterator.hasNext();) {
						File file2 = iterator.next();
						file2.delete();
					}
				}
			}
		}).start();
	}

	public List<String> portfolioImages() {
		File file = new File(local_dir_root, "portfolio");
		File[] files = file.listFiles();
		List<String> rs = null;
		// Returns an empty list, never null, when the folder is missing or empty.
		if (files != null  && files.length != 0) {
			rs = new ArrayList<>(files.length);
			for (File f : files) {
				rs.add(f.getAbsolutePath());
			}
		} else {
			rs = new ArrayList<>(0);
		}
		return rs;
	}

}
