/*
 * Common base for the examination screens. It supplies empty back and share handlers that
 * subclasses override, and it carries an add-type flag that defaults to TYPE_RECREATED.
 */
package com.xs.portfolio.examination;

import android.support.v4.app.Fragment;

public class BaseQuestionFragment extends Fragment implements IActionCallBack{
    public static final int TYPE_RECREATED = 0;
    public static final int TYPE_REUSED = 1;
    private int addType = TYPE_RECREATED;
    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    @Override
    public void onPressBack() {
        
    }

    @Override
    public void onPressShare() {
        
    }

}
