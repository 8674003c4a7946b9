/* Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.XLabels: how the x labels are drawn. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {
    public enum XLabelPosition { TOP, BOTTOM }

    private int textColor = Color.BLACK;
    private XLabelPosition position = XLabelPosition.TOP;
    private boolean avoidFirstLastClipping;

    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public XLabelPosition getPosition() { return position; }
    public void setPosition(XLabelPosition pos) { position = pos; }
    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }
}
