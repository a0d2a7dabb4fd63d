/*
 * Draws an animated gauge: a grey arc of about 240 degrees, a coloured arc growing over it, and a
 * dot moving along the same circle. startAnim caps the score at 100 and, on the next pre-draw
 * pass, starts two background threads; one grows the arc and the other moves the dot, each
 * redrawing via postInvalidate. A count of running threads keeps startAnim from restarting until
 * both finish.
 */
package com.fennofen.moneybox.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import com.fennofen.moneybox.R;

public class HomeArcView extends View {
	private Paint paint = new Paint(); // 定义画笔
	private float unitSize;
	private int score;
	private static float currentValue = 0;
	/**
	 * Sweep of the coloured arc in degrees; each step adds 2.4, so 100 steps would span the whole
	 * 240-degree grey arc.
	 */
	private float arc_y = 0;
	private float arc_y_1 = 0;
	private int count;
	private RectF rectf;

	private float doughnutWidth;

	private Bitmap yuandian;

	// 绘制内圆颜色
	private int roundColor;

	private int grayColor;
	private int[] passenger = { Color.parseColor("#42e7e0"), Color.parseColor("#91ffa1"), Color.parseColor("#5ef0c9") };

	private Paint paint_white;
	private Paint paint_gray;
	/**
	 * Dot step; its clockwise angle from the top is −135 + 2.4 × pointCount degrees, so the start
	 * value 5 gives −123.
	 */
	private int pointCount = 5;

	private int[] doughnutColors;
	private float yuandianWidth;
	private float yuandianHight;
	private boolean isRefresh=false;
	private int runningThreads;

	public HomeArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValue();
	}

	public HomeArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each thread calls this once on finishing; it is synchronized so the two decrements cannot
	 * interleave.
	 */
	private synchronized void onThreadDone() {
		runningThreads = runningThreads - 1;
		if (runningThreads == 0) {
			isRefresh = false;
		}
	}

	private void initPaint() {
		paint.reset();
		paint.setAntiAlias(true);
	}

	public void setValue() {

		doughnutColors = passenger;

		roundColor = getResources().getColor(R.color.progress_color);
		grayColor = getResources().getColor(R.color.gray_white);
		yuandian = BitmapFactory.decodeResource(getResources(), R.drawable.progress_yuandian);
		yuandianWidth = yuandian.getWidth() / 2;
		yuandianHight = yuandian.getHeight() / 2;
		unitSize = getResources().getDimension(R.dimen.margin_10);
		doughnutWidth = unitSize * 1 / 4;
		// With d = unitSize / 4, the box spans 2d + 10 to 17.5 × unitSize − 10 on both axes, which
		// centres it at 9 × unitSize, the same centre drawPoint uses.
		rectf = new RectF();
		rectf.set(doughnutWidth * 2 + 10, doughnutWidth * 2 + 10, unitSize * (17 + 0.5f) - 10, unitSize * (17 + 0.5f)
				- 10);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentValue, 360);
		valueAnimator.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				return 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);// 减速
			}
		});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentValue = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.start();

		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(roundColor);
		paint_white.setStrokeWidth(unitSize * 2 / 5);
		paint_white.setTextAlign(Paint.Align.CENTER);
		paint_white.setStyle(Paint.Style.STROKE);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(grayColor);
		paint_gray.setStrokeWidth(unitSize * 2 / 5);
		paint_gray.setTextAlign(Paint.Align.CENTER);
		paint_gray.setStyle(Paint.Style.STROKE);

	}

	/**
	 * Ignored while a run is in progress. Each listener fires once on the next pre-draw pass,
	 * removes itself and returns false, which skips that one frame.
	 */
	public void startAnim(int score) {
		if (!isRefresh) {
			if (score > 100) {
				this.score = 100;
			} else {
				this.score = score;
			}
			 arc_y = 0;
			 pointCount = 5;
			 count = 0;
			 isRefresh = true;
			 runningThreads = 2;
			 getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			 @Override
			 public boolean onPreDraw() {
			 new HomeArcView.thread();// 在此处添加动画
			 HomeArcView.this.getViewTreeObserver().removeOnPreDrawListener(this);
			 return false;
			 }
			 });

			 getViewTreeObserver().addOnPreDrawListener(new
			 ViewTreeObserver.OnPreDrawListener() {
			 @Override
			 public boolean onPreDraw() {
			 new HomeArcView.threadtwo();// 在此处添加动画
			 HomeArcView.this.getViewTreeObserver().removeOnPreDrawListener(this);
			 return false;
			 }
			 });
		}

	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		initPaint();
		drawOneGray(paramCanvas);
		drawPoint(paramCanvas);

		drawOneSq(paramCanvas);
	}

	/**
	 * 进度弧
	 * 
	 * @param paramCanvas
	 */
	private void drawOneSq(Canvas paramCanvas) {
		if (arc_y != 0) {
			paramCanvas.rotate(0, getWidth() / 2, getHeight() / 2);
			paramCanvas.drawArc(rectf, 150, arc_y, false, paint_white);
		}
	}

	/**
	 * 底弧
	 * 
	 * @param paramCanvas
	 */
	private void drawOneGray(Canvas paramCanvas) {
		paramCanvas.rotate(0, getWidth() / 2, getHeight() / 2);
		paramCanvas.drawArc(rectf, 150, 240.00002f, false, paint_gray);
	}

	/**
	 * 进度圆点
	 * 
	 * @param paramCanvas
	 */
	private void drawPoint(Canvas paramCanvas) {
		Paint paint_big_text = new Paint(Paint.ANTI_ALIAS_FLAG);
		initPaint();
		// Centres the bitmap on a circle of radius 8.2 × unitSize around (9 × unitSize, 9 ×
		// unitSize); sine gives x and negative cosine gives y, so angle 0 points up. Example:
		// score 50 ends at pointCount 55, angle −135 + 132 = −3 degrees, just left of the top.
		paramCanvas.drawBitmap(yuandian, (float) (9.0f * unitSize + 8.2f * unitSize
				* Math.sin(Math.PI * (-135 + 2.4 * pointCount) / 180))
				- yuandianWidth, (float) (9.0f * unitSize - 8.2f * unitSize
				* Math.cos(Math.PI * (-135 + 2.4 * pointCount) / 180))
				- yuandianHight,paint_big_text);
	}

	// 滑动线程，加载动画用
	class thread implements Runnable {
		private Thread thread;
		private int statek;

		public thread() {
			statek = 0;
			this.thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// Phase 0 waits 300 ms once, repeating if interrupted; then each 10 ms step adds 2.4
			// degrees. The test follows each pass, so score 100 stops at count 99, a 237.6-degree
			// sweep, and a score of 1 or less stops after the wait with no arc.
			do {

				switch (statek) {
				case 0:
					try {
						Thread.sleep(300);
						statek = 1;
					} catch (InterruptedException e1) {
					}
					break;
				case 1:
					try {
						Thread.sleep(10);
						arc_y = arc_y + (float) 2.4;
						count = count + 1;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			} while (count < score - 1);
			onThreadDone();
		}
	}

	// 滑动线程，加载动画用
	class threadtwo implements Runnable {
		private Thread thread;
		private int statek;

		public threadtwo() {
			statek = 0;
			this.thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			// Same timing as the arc thread; the dot takes score steps, ending at pointCount score
			// + 5, an angle of −123 + 2.4 × score degrees.
			do {

				switch (statek) {
				case 0:
					try {
						Thread.sleep(300);
						statek = 1;
					} catch (InterruptedException e1) {
					}
					break;
				case 1:

					try {
						Thread.sleep(10);
						pointCount = pointCount + 1;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					break;
				default:

					break;
				}

			} while (pointCount < score + 5);
			onThreadDone();
		}
	}

}
