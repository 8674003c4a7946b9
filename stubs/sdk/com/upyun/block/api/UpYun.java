/*
 * Stand-in for the UpYun storage client com.upyun.block.api.UpYun. The bucket is a local folder:
 * the system property "upyun.root" if set, else java.io.tmpdir/upyun/<bucket>.
 */
package com.upyun.block.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class UpYun {
    public static class FolderItem {
        public String name;
    }

    private final File root;

    public UpYun(String bucket, String operator, String password) {
        root = new File(System.getProperty("upyun.root", System.getProperty("java.io.tmpdir") + "/upyun/" + bucket));
    }

    /** The entries of the folder; null when it does not exist. */
    public List<FolderItem> readDir(String dir) {
        File[] files = new File(root, dir).listFiles();
        if (files == null) return null;
        List<FolderItem> items = new ArrayList<FolderItem>();
        for (File f : files) {
            FolderItem item = new FolderItem();
            item.name = f.getName();
            items.add(item);
        }
        return items;
    }

    /** Copies the remote file to local; false when it cannot. */
    public boolean readFile(String remotePath, File local) {
        return copy(new File(root, remotePath), local);
    }

    /** Stores the local file at the remote path, making its folders when auto is set. */
    public boolean writeFile(String remotePath, File local, boolean auto) {
        File remote = new File(root, remotePath);
        if (auto) remote.getParentFile().mkdirs();
        return copy(local, remote);
    }

    private static boolean copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
