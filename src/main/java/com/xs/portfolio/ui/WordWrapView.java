/*
 * A flow layout for short text pieces. onMeasure and onLayout walk the children in order with the
 * same rule, so the sizes they measure and the positions they place agree. That rule moves a child
 * to a new line when it would pass the inner width, and puts mSpacing between children and between
 * lines. The add methods create styled TextViews and append them. toString reads the text back in
 * the same child order.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Lays its children left to right and starts a new line when the next one does not fit. Plain
 * words are added with addTextStrings, framed type tags with addTypeStrings. toString gives the
 * text of the words and tags in order, for forwarding.
 */
public class WordWrapView extends ViewGroup {
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int TYPE_COLOR = 0xFF2E7BD6;
	/**
	 * The gap in pixels, about 4dp, both between neighbours on a line and between lines.
	 */
	private final int mSpacing;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = dp(4);
	}

	public void addTextStrings(String text) {
		addView(newTextView(text, TEXT_COLOR));
	}

	/**
	 * Same text view as a plain word, but in the tag colour, with a rounded outline and some inner
	 * padding.
	 */
	public void addTypeStrings(String type) {
		TextView txv = newTextView(type, TYPE_COLOR);
		GradientDrawable frame = new GradientDrawable();
		frame.setCornerRadius(dp(3));
		frame.setStroke(1, TYPE_COLOR);
		txv.setBackgroundDrawable(frame);
		txv.setPadding(dp(4), dp(1), dp(4), dp(1));
		addView(txv);
	}

	private TextView newTextView(String text, int color) {
		TextView txv = new TextView(getContext());
		txv.setText(text);
		txv.setTextColor(color);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return txv;
	}

	/**
	 * Converts dp to pixels for this screen, cut down to a whole number.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit from the parent, nothing ever wraps and all children sit on one
		// line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// x > 0 keeps a child wider than the whole line on the current line, instead of
			// leaving an empty line above it.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			// With maxWidth 100, spacing 8 and widths 40, 40 and 30: x goes to 48, then 96, and
			// the 30 wraps (96+30 > 100). The 30 starts a new line, x becomes 38, and usedWidth
			// stays 88.
			x += child.getMeasuredWidth() + mSpacing;
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// resolveSize keeps the wanted size within the parent's limits for each axis.
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the actual width it was given, so any change to the wrapping test must be made in
		// onMeasure too.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	/** The words and tags, without any buttons added beside them. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Buttons are TextViews too, so they are excluded by type to keep only words and tags.
			if (child instanceof TextView && !(child instanceof Button)) {
				sb.append(((TextView) child).getText());
			}
		}
		return sb.toString();
	}
}
