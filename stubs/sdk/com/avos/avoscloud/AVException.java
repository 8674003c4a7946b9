/* Stand-in for LeanCloud's com.avos.avoscloud.AVException. */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(int code, String message) {
        super(message);
    }
}
