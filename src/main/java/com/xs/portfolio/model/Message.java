/*
 * Carries an error code and text from a server reply as two plain fields; a code that was never
 * set reads as 0.
 */
package com.xs.portfolio.model;

/**
 * 服务器返回的错误信息
 */
public class Message {

	private int errorCode;

	private String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
