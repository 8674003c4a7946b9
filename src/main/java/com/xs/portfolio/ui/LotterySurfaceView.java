/*
 * Draws a prize wheel on its own render thread and spins it to the prize returned by
 * LotteryService. surfaceCreated builds the layout rects and scaled bitmaps from the size fixed in
 * onMeasure, then starts a loop thread that locks the canvas and calls draw until surfaceDestroyed
 * stops it. A tap on the centre button checks the user's points and asks LotteryService for a
 * result. setRollParams turns that result into a target angle, and each frame draw moves
 * mStartAngle toward it at falling speed. Progress goes to the injected Handler as message codes
 * 3, 1 and 2, so setHandler, and setLotteryInfo before any spin, must be called first.
 */
package com.xs.portfolio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.LotteryClass;
import com.xs.portfolio.bean.LotteryInfo;
import com.xs.portfolio.bean.LotteryUnit;
import com.xs.portfolio.services.LotteryService;
import com.xs.portfolio.web.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class LotterySurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	private final SurfaceHolder mSurfaceHolder;
	private PaintFlagsDrawFilter mPfdf;
	private Context mContext = null;

	/**
	 * Degrees added to mStartAngle per drawn frame while spinning; draw recomputes it every frame.
	 */
	private float mCurSpeed; // 当前角速度
	/**
	 * Rotation of sector 0 in canvas degrees, clockwise from 3 o'clock; the render thread advances
	 * it and setRollParams reads it.
	 */
	private float mStartAngle; // 起始角度
	private float mStartSpeed; // 起始角速度
	/**
	 * Total degrees of the current spin; draw divides the distance still left by it to get the
	 * fraction remaining.
	 */
	private float mRollAngle = 0; // 转动的角度

	private float mRadius; // 大转盘半径
	private RectF mRollRect; // 大转盘中外奖区
	private RectF mBkRectOutline; // 转盘outline背景
	private RectF mBkRectStroke; // 转盘stroke背景
	private RectF mBkInnerRect; // 转盘inner内一点的距离背景
	private RectF mBtnRect; // 中间的按钮RECT

	private int mViewSize; // view的大小
	private int mPadding; // 边框大小

	private int mUserCoin = 0; // 用户积分

	/**
	 * Absolute angle the spin must reach; it exceeds 360 because calRollAngle adds two or three
	 * full turns.
	 */
	private float mLotteryAngle = 0; // 转到每个奖品的角度
	/**
	 * Volatile because it is written on the caller's thread and read on the render thread; writing
	 * it also publishes the spin fields set before it.
	 */
	private volatile boolean mRunStatus = false; // 当前运行状态
	/**
	 * Cleared when a draw request is sent so further taps do nothing; only setBtnCansel sets it
	 * back to true.
	 */
	private boolean mBtnCansel = true; // 按钮当前是否可以抽奖

	private Bitmap mBkOutlineBitmap = null; // 外边界背景图
	private Bitmap mBkStrokeBitmap = null; // 列表外边背景图
	private Bitmap mBtnBitmap = null; // 默认的按纽背景图
	private Bitmap mBkInnerBitmap = null; // 内背景图片

	private LotteryInfo mLotteryInfo = null; // 抽奖信息
	/**
	 * Maps a prize's idx value to its position in mLotteryInfo's list; null until setLotteryInfo
	 * runs.
	 */
	private Map<Integer, Integer> lotteryMap = null; // 用来做 中奖id与idx映射

	/**
	 * Six fallback icons decoded when the view is built; with no LotteryInfo their count sets the
	 * number of sectors, one icon per sector.
	 */
	private Bitmap[] mImgs = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_1),
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_2),
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_3),
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_4),
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_5),
			BitmapFactory.decodeResource(getResources(), R.drawable.loading_6) };

	private LotteryUnit mUnit = null; // 抽奖结果

	private Thread mDrawThread = null;
	/**
	 * Loop flag for run; surfaceCreated raises it and surfaceDestroyed lowers it to end the loop.
	 */
	private volatile boolean mDrawThreadFlag = false;

	private Handler mHandler = null;

	public LotterySurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		mSurfaceHolder = getHolder();
		mPfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		mSurfaceHolder.addCallback(this);
		// Puts the surface above the window; with the translucent format below, transparent pixels
		// outside the wheel show what lies underneath.
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		// Degrees per frame at the start of a spin; draw scales it down as the target nears.
		mStartSpeed = 8; // 起始角速度
		mStartAngle = 0; // 起始角度

		setBtnCansel(true); // 初始化按钮为可点击
		setRunStatus(false); // 未转动状态
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The wheel is square, so the smaller measured side sets its size; the left padding is
		// used as the inset on all four sides.
		mViewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
		mPadding = getPaddingLeft();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Rects nest inward: the full square, then inset by padding for the stroke ring, then 2 px
		// more for the sectors. For example, size 600 and padding 20 give a roll rect from 22 to
		// 578 and a radius of 278.
		mBkRectOutline = new RectF(0, 0, mViewSize, mViewSize);
		mBkRectStroke = new RectF(mPadding, mPadding, mViewSize - mPadding,
				mViewSize - mPadding);
		mRollRect = new RectF(mPadding + 2, mPadding + 2, mViewSize - mPadding
				- 2, mViewSize - mPadding - 2);
		mRadius = mRollRect.width() * 0.5f;

		// 创建externel background bitmap
		Bitmap srcOutlineBitmap = readBitMap(R.drawable.lottery_outline_bg);
		mBkOutlineBitmap = scaleBitmap(srcOutlineBitmap, mBkRectOutline.width(),
				mBkRectOutline.height());
		// Only the scaled result is kept, so the decoded source is recycled.
		if (srcOutlineBitmap != null) {
			srcOutlineBitmap.recycle();
		}

		// 创建stork background bitmap
		mBkInnerBitmap = readBitMap(R.drawable.lottery_view_innerbg);
		// The inner background bitmap is the source for the stroke ring and is also used unscaled
		// for the inner circle in draw.
		mBkStrokeBitmap = scaleBitmap(mBkInnerBitmap, mBkRectStroke.width(),
				mBkRectStroke.height());

		// 按钮RECT创建
		mBtnBitmap = readBitMap(R.drawable.lottery_view_btn);
		float btnCenter = mViewSize * 0.5f; // 中心点
		// The button spans a third of the radius each way from the centre and is shifted 6 px up;
		// the inner backing circle is 4 px larger on each side and not shifted. For example,
		// radius 278 gives a half size of about 92.7.
		float btnSize = mRadius / 3; // 按钮半径
		mBtnRect = new RectF(btnCenter - btnSize, btnCenter - btnSize - 6,
				btnCenter + btnSize, btnCenter + btnSize - 6);
		mBkInnerRect = new RectF(btnCenter - btnSize - 4, btnCenter - btnSize
				- 4, btnCenter + btnSize + 4, btnCenter + btnSize + 4);

		// No result is held until a new one arrives, so getCurrentAwardName returns its default
		// text.
		mUnit = null;

		// The flag must be raised before start, or run would exit at once.
		mDrawThreadFlag = true;
		mDrawThread = new Thread(this);
		mDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Lowers the flag and waits for run to finish its current frame, so no canvas is locked
		// after the surface goes away; if the wait is interrupted, the caller keeps its interrupt
		// status.
		mDrawThreadFlag = false;
		mDrawThread.interrupt();
		try {
			mDrawThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mDrawThread = null;
	}

	private boolean isInRect(float x, float y, RectF rt) {
		// Points on the edges count as inside.
		return (x >= rt.left && x <= rt.right && y <= rt.bottom && y >= rt.top);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN acts; returning true for every event keeps the whole gesture with this
		// view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dx = event.getX();
			float dy = event.getY();
			if (isInRect(dx, dy, mBtnRect) && mBtnCansel) { // 点击了按钮

				// While the phone-number flag on LotteryActivity is false, the tap only sends
				// message 3 to the handler and starts no draw.
				if (!LotteryActivity.popSetPhoneNumber) {
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
					break;
				}

				// A draw costs the score from mLotteryInfo, or 5 when none is set; the user's
				// points must be at least that.
				float coin = 5;
				if (getUserCoin() >= (mLotteryInfo != null ? mLotteryInfo
						.getScore() : coin)) {
					// The button is disabled before the asynchronous request so repeated taps
					// cannot start a second draw.
					mBtnCansel = false;
					// 获取抽奖结果，注册回调
					LotteryService.instance().getLotteryExecute(
							(LotteryActivity) mContext,
							new Function<LotteryUnit>() {
								@Override
								public void apply(LotteryUnit unit) {
									setRollParams(unit);
								}
							});
				} else {
					// With too few points, only a toast is shown and the button stays enabled.
					Toast.makeText((LotteryActivity) mContext, "积分不够，再接再厉",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		return true;
	}

	// 设置抽奖结果
	public void setRollParams(LotteryUnit unit) {
		// A null unit is stored but starts nothing.
		mUnit = unit;
		if (mUnit != null) {
			mCurSpeed = mStartSpeed; // 赋值初始转动角速度
			// The target, span and speed are written before setRunStatus(true), because the render
			// thread reads them only after it sees the volatile flag set.
			mLotteryAngle = calRollAngle(mUnit.getIdx());

			// When the wheel is at rest this is positive: the target is at least 635 degrees, and
			// a resting angle is below 360.
			mRollAngle = mLotteryAngle - mStartAngle;
			setRunStatus(true);
			setUserCoin(unit.getSurplus());
			// Message 1 tells the handler that a result arrived and the spin began.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		}
	}

	// 设置转盘奖项说明
	public void setLotteryInfo(LotteryInfo info) {
		// Rebuilds the map on each call; if two entries share an idx, the later position wins.
		mLotteryInfo = info;
		lotteryMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < mLotteryInfo.getList().size(); i++) {
			lotteryMap.put(mLotteryInfo.getList().get(i).getIdx(), i);
		}
	}

	public LotteryInfo getLotteryInfo() {
		return mLotteryInfo;
	}

	public LotteryUnit getLotteryUnit() {
		return mUnit;
	}

	public void setBtnCansel(boolean bCansel) {
		mBtnCansel = bCansel;
	}

	public void setRunStatus(boolean isRun) {
		mRunStatus = isRun;
	}

	public boolean getRunStatus() {
		return mRunStatus;
	}

	public void setUserCoin(int num) {
		mUserCoin = num;
	}

	public int getUserCoin() {
		return mUserCoin;
	}

	public String getCurrentAwardName() {
		if (mUnit == null) {
			// The lookup needs setLotteryInfo to have run and the result's idx to be in the list;
			// with no result, a fixed string is returned.
			return "奖了";
		} else {
			return mLotteryInfo.getList()
					.get(lotteryMap.get(mUnit.getIdx())).getLabel();
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// 将资源图片文件读入bitmap
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel, so these images draw opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(resId);
		// The stream is closed whether or not decoding succeeds; a failure to close is ignored.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	// 按比例缩放图片
	private static Bitmap scaleBitmap(Bitmap bitmap, float w, float h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the result is exactly w by h even when the
		// aspect ratio differs. For example, a 200x100 source with w=h=600 gets factors 3.0 and
		// 6.0; the final true asks for filtering.
		float scaleWidht = w / width;
		float scaleHeight = h / height;
		matrix.postScale(scaleWidht, scaleHeight);// 产生缩放后的Bitmap对象
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	// 画圆形 bitmap
	private void drawCircleBitmap(Canvas canvas, RectF rect, Bitmap bitmap) {
		// 创建shader
		BitmapShader bitmapShader = new BitmapShader(bitmap,
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		// 创建画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(bitmapShader);
		// The shader's pattern is laid from the canvas origin and mirrored past the bitmap edges;
		// the circle cut from it has the rect's centre and half its width as radius.
		canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() * 0.5f,
				paint);
	}

	// 绘制Icon图
	private void drawIcon(Canvas canvas, float startAngle, float sweepAngle,
			int i) {
		// Icons are a quarter of the radius wide, centred two thirds of the way out along the
		// sector's middle angle, which is converted to radians for cos and sin. For example, start
		// 0 and sweep 60 put the centre at 30 degrees.
		float itemImageWidth = mRadius / 4 * 0.5f;
		float angle = (float) (((0.5f * sweepAngle + startAngle) * (Math.PI / 180)));
		float x = mBkRectOutline.centerX()
				+ (float) (mRadius * 2.0f / 3.0f * Math.cos(angle));
		float y = mBkRectOutline.centerY()
				+ (float) (mRadius * 2.0f / 3.0f * Math.sin(angle));
		RectF rect = new RectF(x - itemImageWidth, y - itemImageWidth, x
				+ itemImageWidth, y + itemImageWidth);
		// i is in range because draw calls this only when the sector count equals mImgs.length.
		canvas.drawBitmap(mImgs[i], null, rect, null);
	}

	// 绘制文字
	private void drawText(Canvas canvas, float startAngle, float sweepAngle,
			String txt, boolean labelStyle) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setTypeface(Typeface.create("微软雅黑", Typeface.BOLD));
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.lottery_font_size));
		// The label style places text where drawIcon would put an icon and rotates the canvas 90
		// degrees past the middle angle so the text runs along the rim; save and restore keep the
		// rotation from affecting later drawing.
		if (labelStyle) {
			paint.setTextAlign(Paint.Align.CENTER);
			float locationAngle = (float) (((0.5f * sweepAngle + startAngle) * (Math.PI / 180)));
			float locationX = mBkRectOutline.centerX()
					+ (float) (mRadius * 2.0f / 3.0f * Math.cos(locationAngle));
			float locationY = mBkRectOutline.centerY()
					+ (float) (mRadius * 2.0f / 3.0f * Math.sin(locationAngle));
			float rotateAngle = 90 + (0.5f * sweepAngle + startAngle) % 360;
			canvas.save();
			canvas.rotate(rotateAngle, locationX, locationY);
			canvas.drawText(txt, locationX, locationY, paint);
			canvas.restore();
		} else {
			// Text follows the sector's arc. Half the arc length (pi times radius over the sector
			// count) minus half the text width centres it, and vOffset puts it a third of the
			// radius below the path, toward the centre. For example, radius 300 and 6 sectors give
			// a half arc of about 157.
			Path path = new Path();
			path.addArc(mRollRect, startAngle, sweepAngle);
			float textWidth = paint.measureText(txt);
			float hOffset = (float) (mRadius * Math.PI
					/ mLotteryInfo.getList().size() - 0.5f * textWidth);
			float vOffset = mRadius / 3;
			canvas.drawTextOnPath(txt, path, hOffset, vOffset, paint);
		}
	}

	// 绘制弧形
	private void drawArc(Canvas canvas, float startAngle, float sweepAngle,
			int idx) {
		// 绘制
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Two reds alternate by index so neighbouring sectors differ; with an odd count, the last
		// sector and sector 0 are both even and share a colour where the wheel wraps.
		if (idx % 2 == 0) {
			paint.setColor(Color.rgb(254, 88, 88));
		} else {
			paint.setColor(Color.rgb(255, 103, 102));
		}
		canvas.drawArc(mRollRect, startAngle, sweepAngle, true, paint);
	}

	// 计算摇到每一个奖品的角度
	private float calRollAngle(int lottery) {

		// With no LotteryInfo the sector count falls back to the six icons, matching draw.
		int size;
		if (mLotteryInfo != null) {
			size = mLotteryInfo.getList().size();
		} else {
			size = mImgs.length;
		}

		// Needs setLotteryInfo to have run and the prize id to be in the map, since the value is
		// unboxed to int.
		int idx = lotteryMap.get(lottery);
		// 在奖项扇区内留出两侧各5度的余量
		float startAngle = 360.f - (idx + 1) * (360.f / size) + 5;
		float endAngle = 360.f - idx * (360.f / size) - 5;
		float subAngle = (float) (Math.random() * (endAngle - startAngle) + startAngle);

		// 额外转动2到3圈
		subAngle += 360 * ((int) (Math.random() * 2 + 2));
		return subAngle - 90;
	}

	@Override
	public void draw(Canvas canvas) {
		// 绘制背景
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawCircleBitmap(canvas, mBkRectOutline, mBkOutlineBitmap);
		drawCircleBitmap(canvas, mBkRectStroke, mBkStrokeBitmap);

		float tmpAngle = mStartAngle;
		int size;
		if (mLotteryInfo != null) {
			size = mLotteryInfo.getList().size();
		} else {
			size = mImgs.length;
		}

		float sweepAngle = (float) (360.f / size);

		// 绘制旋转的弧,图片或者文字
		for (int i = 0; i < size; i++) {
			drawArc(canvas, tmpAngle, sweepAngle, i);
			if (mLotteryInfo == null) {
				drawIcon(canvas, tmpAngle, sweepAngle, i);
			} else {
				drawText(canvas, tmpAngle, sweepAngle, mLotteryInfo.getList()
						.get(i).getLabel(), false);
			}
			tmpAngle += sweepAngle;
		}

		// 修改当前转动角度
		if (getRunStatus()) {
			// Speed falls in proportion to the distance left, with a floor of 2 degrees per frame
			// so the wheel still arrives. For example, with a span of 900, 450 left gives 4, and
			// 200 left gives about 1.8, raised to 2.
			if ((mStartAngle < mLotteryAngle) && (mCurSpeed != 0))// 修改角速度
			{
				float prec = (mLotteryAngle - mStartAngle) / mRollAngle;
				mCurSpeed = mStartSpeed * prec;
				if (mCurSpeed < 2)
					mCurSpeed = 2;
				mStartAngle += mCurSpeed;
			} else {
				mCurSpeed = 0;
				// Once the target is reached or passed, the angle snaps to the target modulo 360,
				// moving back slightly if the last step overshot, and the spin ends; message 2
				// follows 800 ms later.
				mStartAngle = mLotteryAngle % 360;
				setRunStatus(false);
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessageDelayed(msg, 800);
			}
		}

		// The inner circle and button are drawn last so they cover the sectors' centres.
		drawCircleBitmap(canvas, mBkInnerRect, mBkInnerBitmap);

		// 绘制按钮
		canvas.drawBitmap(mBtnBitmap, null, mBtnRect, null);
	}

	// 绘制线程
	@Override
	public void run() {
		// Frames are drawn back to back with no delay, so speed is measured in degrees per frame;
		// when no canvas can be locked, that frame is skipped.
		while (mDrawThreadFlag) {
			synchronized (mSurfaceHolder) {
				Canvas canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.setDrawFilter(mPfdf);
					draw(canvas);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

}
