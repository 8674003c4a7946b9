/* Stand-in for LeanCloud's com.avos.avoscloud.RequestMobileCodeCallback. */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
