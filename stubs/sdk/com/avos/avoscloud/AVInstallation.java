/* Stand-in for LeanCloud's com.avos.avoscloud.AVInstallation: this device's installation, with an id. */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Saving does nothing here, unlike LeanCloud, which uploads the installation; only the callback
 * runs, with null.
 */
public class AVInstallation {
    private static AVInstallation current;
    private final String installationId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) current = new AVInstallation();
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback cb) {
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.done(null));
    }
}
