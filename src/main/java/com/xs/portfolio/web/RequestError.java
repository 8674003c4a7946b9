/*
 * VolleyError subtype that Callback's error listener recognises and reports with a request-error
 * text. errorWithMessage builds one from a Message, preferring its error text and otherwise
 * mapping the numeric code to a fixed message.
 */
package com.xs.portfolio.web;

import com.android.volley.VolleyError;
import com.xs.portfolio.model.Message;

public class RequestError extends VolleyError {
    public RequestError(){

    }


    public RequestError(String data){
        super(data);
    }

    public static RequestError errorWithMessage(Message data){
        RequestError error;
        // A non-empty errorMsg wins over the code.
        if (!data.getErrorMsg().isEmpty()) {
            error = new RequestError(data.getErrorMsg());
        } else {
            String errorMessage;
            // Codes 10, 20 and 30 each get their own text; 40 and any other code share the
            // unknown-request text.
            switch (data.getErrorCode()) {
                case 10:
                    errorMessage = "参数错误！";
                    break;
                case 20:
                    errorMessage = "暂无数据。";
                    break;
                case 30:
                    errorMessage = "身份认证失败！";
                    break;
                case 40:
                    errorMessage = "未知请求错误";
                    break;
                default:
                    errorMessage = "未知请求错误";
            }
            error = new RequestError(errorMessage);
        }
        return error;
    }
}
