/* Stand-in for LeanCloud's com.avos.avoscloud.AVMobilePhoneVerifyCallback. */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
