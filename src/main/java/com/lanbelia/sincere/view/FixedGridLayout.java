/*
 * Arranges children in a grid of four columns, filled row by row in child order. onMeasure works
 * out the cell size and keeps it in fields that onLayout reads, so a layout pass relies on the
 * measure pass before it.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in add order in a grid of 4 columns and at least 2 rows (more when there
 * are more than 8 children). Cells share the measured width and height equally; each child fills
 * its cell.
 */
public class FixedGridLayout extends ViewGroup {

	private static final int COLUMNS = 4;
	private static final int MIN_ROWS = 2;

	private int mCellWidth;
	private int mCellHeight;

	public FixedGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getRows() {
		// Ceiling division: 9 children give (9+3)/4 = 3 rows, while 0 to 8 children give the
		// minimum of 2.
		return Math.max(MIN_ROWS, (getChildCount() + COLUMNS - 1) / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int rows = getRows();
		// Integer division drops the remainder. For example, 402 pixels gives 100-pixel cells and
		// leaves 2 pixels unused.
		mCellWidth = width / COLUMNS;
		mCellHeight = MeasureSpec.getSize(heightMeasureSpec) / rows;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		// An UNSPECIFIED height has no size to share out, so children choose their own height and
		// the tallest becomes the cell height below.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			mCellHeight = maxHeight;
		}
		setMeasuredDimension(width, resolveSize(mCellHeight * rows, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % COLUMNS) * mCellWidth;
			int top = (i / COLUMNS) * mCellHeight;
			View child = getChildAt(i);
			// Children are placed at their measured size, which matches the cell whenever their
			// specs were EXACTLY.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
