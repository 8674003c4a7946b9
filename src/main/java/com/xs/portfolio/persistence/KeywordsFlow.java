package com.xs.portfolio.persistence;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tag cloud: the fed keywords are scattered two to a row and fly to their places. With
 * animation type 1 they come out of the centre, with 2 they come in from the edges.
 * A click on a word goes to the item click listener with the word's TextView.
 */
public class KeywordsFlow extends FrameLayout {
	private static final int[] COLORS = { 0xFF2E7BD6, 0xFFE8542F, 0xFF3BA55C, 0xFF8C5BD6, 0xFFD69A2E, 0xFF555555 };

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800L;
	private OnClickListener itemClickListener;
	/** Animation waiting for the first layout, 0 when none. */
	private int pendingAnim;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** Forgets the fed keywords; the words shown stay until the next go2Show. */
	public void rubKeywords() {
		keywords.clear();
	}

	public void go2Show(int animType) {
		pendingAnim = animType;
		if (getWidth() > 0 && getHeight() > 0) {
			show();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnim != 0 && w > 0 && h > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (pendingAnim != 0) {
						show();
					}
				}
			});
		}
	}

	private void show() {
		int animType = pendingAnim;
		pendingAnim = 0;
		removeAllViews();
		List<String> words = new ArrayList<String>(keywords);
		Collections.shuffle(words, random);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int rows = (words.size() + 1) / 2;
		int half = width / 2;
		for (int i = 0; i < words.size(); i++) {
			TextView txv = new TextView(getContext());
			txv.setText(words.get(i));
			txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			txv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txv.setSingleLine(true);
			txv.setOnClickListener(itemClickListener);
			txv.measure(MeasureSpec.makeMeasureSpec(half, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			int w = txv.getMeasuredWidth();
			int h = txv.getMeasuredHeight();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (i % 2) * half + random.nextInt(Math.max(1, half - w));
			lp.topMargin = height * (i / 2) / rows + random.nextInt(Math.max(1, height / rows - h));
			addView(txv, lp);
			// Offset from the word's place to the centre: the word starts there (in) or as far
			// beyond its place on the other side (out).
			float dx = width / 2 - lp.leftMargin - w / 2;
			float dy = height / 2 - lp.topMargin - h / 2;
			txv.startAnimation(flyAnimation(animType == 2 ? -dx : dx, animType == 2 ? -dy : dy,
					animType == 2 ? 2f : 0f));
		}
	}

	private AnimationSet flyAnimation(float fromX, float fromY, float fromScale) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
		set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}
}
