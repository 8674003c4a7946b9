/*
 * The back and share actions that the host activity forwards from its header buttons and back key.
 */
package com.xs.portfolio.examination;

public interface IActionCallBack {
    void onPressBack();
    void onPressShare();

}
