/*
 * Draws one dot per adapter page across the view's width, and fills the dot whose index matches
 * currentPage. It registers itself as the only page-change listener of the bound ViewPager. It
 * updates currentPage on selection and hands every callback on to the listener set through
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, which uses the pager.
 */
package de.zenvatra.common.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Draws a dot per page of the bound ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Dot radius in pixels. Centres are spaced three radii apart, which leaves a gap of one radius
	 * between neighbouring dots.
	 */
	private static final float RADIUS = 8f;

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		super(context);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2f);
		strokePaint.setColor(Color.DKGRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float step = RADIUS * 3;
		// Centres the row of dots. For example, with a width of 200 and 3 pages, the step is 24
		// and left is (200 - 72) / 2 + 12 = 76, so the centres fall at 76, 100 and 124, with the
		// middle dot at half the width.
		float left = (getWidth() - step * count) / 2 + step / 2;
		// Places the dot tops on the top padding.
		float cy = getPaddingTop() + RADIUS;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, RADIUS, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// ViewPager keeps a single listener set this way, so this replaces any listener set on the
		// pager directly. Other code should register through this class instead.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Stores the index before redrawing, so the next onDraw fills the new dot.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
