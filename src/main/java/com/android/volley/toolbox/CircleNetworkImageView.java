/*
 * Clips the network image to the largest circle centred in the view. Each draw builds the circle
 * from the current size, clips the canvas to it, lets the parent draw and then restores the
 * canvas.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A NetworkImageView drawn round: the image is clipped to the largest circle centred in the view.
 */
public class CircleNetworkImageView extends NetworkImageView {

	/**
	 * Reset and refilled on every draw, so one path serves for the whole life of the view.
	 */
	private final Path clip = new Path();

	public CircleNetworkImageView(Context context) {
		super(context);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side. A 200x100 view gets a circle of radius 50 centred
		// at (100, 50).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		// Undoes the clip so that later drawing on the same canvas is not cut to the circle.
		canvas.restore();
	}
}
