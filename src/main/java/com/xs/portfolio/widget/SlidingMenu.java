package com.xs.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu layout. Its one child is a horizontal row of two panels: the menu, then the content,
 * which is always as wide as this view. The menu starts closed (gone); opening shows it and so
 * slides the content right by the menu's width. The host activity, when it is a FragmentHolder,
 * hears every change of state.
 */
public class SlidingMenu extends FrameLayout {

	/** Implemented by the activity holding the menu; its fragments toggle the menu through it. */
	public interface FragmentHolder {
		public void toggleMenu(View v);

		public void menuStatusChanged(boolean opened);
	}

	private View mMenu;
	private View mContent;
	private boolean mOpened;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewGroup row = (ViewGroup) getChildAt(0);
		mMenu = row.getChildAt(0);
		mContent = row.getChildAt(1);
		mMenu.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mContent.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isMenuOpened() {
		return mOpened;
	}

	public void closeMenu() {
		setOpened(false);
	}

	public void toggle() {
		setOpened(!mOpened);
	}

	private void setOpened(boolean opened) {
		if (opened == mOpened) {
			return;
		}
		mOpened = opened;
		mMenu.setVisibility(opened ? View.VISIBLE : View.GONE);
		if (getContext() instanceof FragmentHolder) {
			((FragmentHolder) getContext()).menuStatusChanged(opened);
		}
	}
}
