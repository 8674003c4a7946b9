/*
 * Services the host activity offers the examination fragments: creating and switching fragments
 * with or without a back-stack entry, header control, the current test paper, and a one-time
 * navigation popup.
 */
package com.xs.portfolio.examination;

import com.xs.portfolio.bean.TestPaper;

interface IParentCallBack {
    
    void changeFragment(BaseQuestionFragment f);

    void changeFragment(String f);
    
    void changeFragmentWithAddStack(BaseQuestionFragment f);

    void setHeaderTitle(String title);
    
    void setRightButtonVisible(int visible);
    
    void popupStatck(String tag);

    BaseQuestionFragment getFragmentByClass(String className);
    
    void setCurrentPaper(TestPaper testPaper);
    
    TestPaper getCurrentPaper();

    void showNag();
}
