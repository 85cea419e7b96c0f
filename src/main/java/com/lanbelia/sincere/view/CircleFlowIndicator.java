/*
 * Draws a centred row of dots, one per adapter item of the bound ViewFlow, with the dot at its
 * current screen filled. The ViewFlow calls setViewFlow once, refView when its pages change, and
 * onScrolled or onSwitched as it moves. Those calls only re-measure or redraw, because the count
 * and the current index are read fresh from the ViewFlow on every pass.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewFlow, centred in a row; the current page's dot is filled, the
 * others are outlined.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow mViewFlow;
	private float mRadius;
	private float mSpace;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 4dp radius and 6dp gap are converted to pixels using the screen density.
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpace = 6 * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(0xFFFFFFFF);
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setStrokeWidth(density);
		mPaintInactive.setColor(0xFFFFFFFF);
	}

	private int getCount() {
		if (mViewFlow == null || mViewFlow.getAdapter() == null) {
			return 0;
		}
		return mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Row width is count diameters plus count minus 1 gaps, plus 2 pixels. For example, 3 dots
		// at density 1 give 24 + 12 + 2 = 38. With 0 dots only the padding and the 2 pixels
		// remain.
		int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mSpace)
				+ getPaddingLeft() + getPaddingRight() + 2;
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float step = 2 * mRadius + mSpace;
		float rowWidth = count * 2 * mRadius + Math.max(0, count - 1) * mSpace;
		// Centres the row within the padded area. When the view is narrower than the row, the gap
		// is negative and the row starts left of the padding.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// With no ViewFlow bound, getCount is 0 and the loop draws nothing.
		int current = mViewFlow == null ? 0 : mViewFlow.getCurrentScreen();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + mRadius + i * step, cy, mRadius,
					i == current ? mPaintActive : mPaintInactive);
		}
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// Re-measures because the dot count may have changed.
		refView();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	public void refView() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}
}
