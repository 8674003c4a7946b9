/*
 * Holds the integer result codes for responses: 0 for success, 1 for plain failure, and codes
 * spaced by tens for argument, data, credential and system errors.
 */
package com.xs.portfolio.enums;

/**
 * 返回代码表
 */
public class ResponseCode {
    public static final int SUCCESS = 0;  // 0 成功
    public static final int FAIL = 1; // 1 失败 
    public static final int INVALID_ARGUMENT = 10;// 10 非法参数
    public static final int DATA_NOT_AVAILABLE = 20; // 20 数据不存在
    public static final int BAD_CREDENTIALS = 30; // 30 用户密码不对
    public static final int UNDEFINED_ERROR = 40; // 40 系统错误
}
