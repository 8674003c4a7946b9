/*
 * Lets an adapter ask if ratio buttons respond and report clicks by row.
 */
package com.xs.portfolio.edit;

public interface ExpendListAdpterHandler {
    boolean isRatioButtonClickable();

    void onClickByRatioButton(int groupPosition, int childPosition);
}
