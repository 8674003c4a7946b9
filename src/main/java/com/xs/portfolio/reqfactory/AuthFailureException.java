/*
 * Checked exception thrown when an authentication token cannot be built; the default message
 * reports that identity verification failed.
 */
package com.xs.portfolio.reqfactory;

/**
 * 身份认证失败异常
 */
public class AuthFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthFailureException() {
        super("身份验证失败！");
    }

    public AuthFailureException(String msg) {
        super(msg);
    }
}
