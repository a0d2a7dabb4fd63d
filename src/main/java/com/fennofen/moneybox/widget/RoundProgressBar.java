/*
 * A View that draws a ring, a progress arc over it and a centred label, all sized from the view's
 * shorter side. Each setter stores a field and asks for a redraw, and onDraw reads all the fields
 * again on every pass. One Paint and one RectF are reused across passes; onDraw changes the
 * Paint's style and colour before each shape.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度按钮：圆环底色、按 progress/max 画出的进度弧和居中的文字
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int cricleColor = Color.WHITE;			//圆环颜色
	private int cricleProgressColor = Color.GRAY;	//进度颜色
	private int textColor = Color.WHITE;
	private String text = "";
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is one twelfth of the shorter side, and the radius gives up half of that width
		// because the stroke is centred on the circle. For a 120x120 view the width is 10 and the
		// radius 60 - 5 = 55, so the outer edge of the ring meets the view's edge.
		float ringWidth = Math.min(getWidth(), getHeight()) / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(cricleColor);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(cricleProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep starts at -90 degrees, which is the top, and runs clockwise in proportion to
		// progress: progress 25 of max 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline down far enough to centre the glyphs on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}

	public synchronized void setMax(int max) {
		// A zero or negative max is ignored, which keeps the division in onDraw away from zero.
		if (max > 0) {
			this.max = max;
		}
	}

	/**
	 * 超出 0..max 的值取边界
	 */
	public synchronized void setProgress(int progress) {
		// postInvalidate works from any thread, while the other setters use invalidate.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setCricleColor(int color) {
		cricleColor = color;
		invalidate();
	}

	public void setCricleProgressColor(int color) {
		cricleProgressColor = color;
		invalidate();
	}
}
