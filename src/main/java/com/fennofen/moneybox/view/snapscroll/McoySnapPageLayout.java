/*
 * Stacks two full-height pages vertically and moves between them by scrolling this ViewGroup
 * itself. setSnapPages must be called first, and until then touch interception is off.
 * onInterceptTouchEvent takes over a gesture only when it passes the touch slop toward the other
 * page while the current page reports being at its edge; onTouchEvent then drags the scroll, and
 * on release snapTo animates through the Scroller, which computeScroll steps each frame.
 * currentPage is set at the start of a snap and is reused by onLayout to keep the position after a
 * relayout.
 */
package com.fennofen.moneybox.view.snapscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的容器（“上拉查看详情”）：第一页滚到底后继续上拉切到第二页，第二页在顶部时下拉回到第一页
 */
public class McoySnapPageLayout extends ViewGroup {

	public interface McoySnapPage {
		View getRootView();

		boolean isAtTop();

		boolean isAtBottom();
	}

	private McoySnapPage topPage, bottomPage;
	private Scroller scroller;
	private int touchSlop;
	private float downY, lastY;
	/**
	 * 0 for the top page, 1 for the bottom; the scroll position of page n is n times the height.
	 */
	private int currentPage = 0;

	public McoySnapPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 两页的根视图在这里加入，之后调用方才能查找其中的控件
	 */
	public void setSnapPages(McoySnapPage top, McoySnapPage bottom) {
		topPage = top;
		bottomPage = bottom;
		removeAllViews();
		addView(top.getRootView());
		addView(bottom.getRootView());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is forced to exactly this view's size, so each page fills the whole
		// container.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 每页一屏高，第二页排在第一页下面
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
		}
		scrollTo(0, currentPage * (b - t));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (topPage == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastY is reset too, so that the first drag step in onTouchEvent is measured from the
			// down point.
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point, not the last move, so the slop covers the whole
			// gesture; a negative value means the finger moved up.
			float dy = ev.getY() - downY;
			if (currentPage == 0 && dy < -touchSlop && topPage.isAtBottom()) {
				return true;
			}
			if (currentPage == 1 && dy > touchSlop && bottomPage.isAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A finger moving down by d pixels scrolls up by d; the clamp keeps the scroll between
			// 0 and getHeight(), the two page positions.
			int y = getScrollY() - (int) (ev.getY() - lastY);
			scrollTo(0, Math.max(0, Math.min(y, getHeight())));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过一页高度的 1/6 才翻页，否则弹回
			int moved = getScrollY() - currentPage * getHeight();
			if (Math.abs(moved) > getHeight() / 6) {
				snapTo(moved > 0 ? 1 : 0);
			} else {
				snapTo(currentPage);
			}
			break;
		}
		return true;
	}

	public void snapToPrev() {
		snapTo(0);
	}

	public void snapToNext() {
		snapTo(1);
	}

	private void snapTo(int page) {
		currentPage = page;
		int dy = page * getHeight() - getScrollY();
		// The duration grows with distance: a full 1200-pixel move takes 700 ms, a zero move 100
		// ms.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy) / 2 + 100);
		// invalidate leads to a draw, which calls computeScroll to step the animation.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			// Requests another frame until the Scroller reports that it has finished.
			postInvalidate();
		}
	}
}
