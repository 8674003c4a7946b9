/*
 * Static helpers that pass an exception's message through, cast the application context to
 * BaseApplication, and build the app's external-storage folder and its tmp subfolder from the
 * package name.
 */
package com.xs.portfolio.persistence;

import android.content.Context;
import android.os.Environment;

import com.xs.portfolio.util.AppUtil;

import java.io.File;

public class Env {

    public static String getFriendlyMessage(Exception e) {
        // Returns the message unchanged, which may be null.
        return e.getMessage();
    }


    public static BaseApplication getApplication(Context ctx) {
        return (BaseApplication) ctx.getApplicationContext();
    }

    public static String getSdCardRoot(Context ctx) {
        return String.format("%s%s"
                , Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator          // /mnt/sdcard/
                , AppUtil.getPackageName(ctx) + File.separator                                    // <package name>/
        );
    }

    /**
     * Builds on getSdCardRoot, so the result is the external-storage path, the package folder,
     * then tmp, each followed by a separator.
     */
    public static String getTmpPath(Context ctx) {
        return String.format("%s%s"
                , getSdCardRoot(ctx)                // /mnt/sdcard/<package name>/
                , "tmp" + File.separator      // tmp/
        );
    }
}
