/*
 * Draws a column of text rows around a fixed centre band and moves the current index as the user
 * drags or flings. Drags and the fling runnable both feed pixel deltas into doScroll. doScroll
 * adds them to mOffset and turns each half item of offset into an index step through changeItem,
 * the only place listeners are called. onDraw places rows from mCurrentItem and mOffset. The
 * offset returns to 0 when a fling finishes or a drag ends without one, so the current row settles
 * on the centre.
 */
package com.lanbelia.sincere.wheelviewfolder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical wheel picker. It shows five items with the
 * current one in the highlighted centre row. A vertical drag or fling moves the current item;
 * listeners hear only real index changes (old and new index).
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<String> mAdapter;
	private int mCurrentItem;
	/**
	 * Pixel shift of the rows from their resting place. doScroll keeps it within about half a row,
	 * except at the ends, where it is cleared.
	 */
	private int mOffset;
	private int mItemHeight;
	private int mLastFlingY;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mHighlightPaint = new Paint();
	private Paint mLinePaint = new Paint();
	private GestureDetector mGestureDetector;
	private Scroller mScroller;

	/**
	 * Steps the fling every 16 ms, passing the scroller's change in Y since the last step to
	 * doScroll.
	 */
	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				doScroll(y - mLastFlingY);
				mLastFlingY = y;
				postDelayed(this, 16);
			} else {
				// When the fling ends the partial offset is dropped, so the current item sits
				// exactly on the centre.
				mOffset = 0;
				invalidate();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		// Each row is twice the 18sp text size high.
		mItemHeight = (int) (textSize * 2);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(0xFF888888);
		mCenterPaint.setTextSize(textSize);
		mCenterPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0xFF000000);
		mCenterPaint.setFakeBoldText(true);
		mHighlightPaint.setColor(0x3370B0F0);
		mLinePaint.setColor(0xFF70B0F0);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				removeCallbacks(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so it is negated.
				// Dragging down gives a positive delta, which moves to earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingY = 0;
				// Bounds of nearly the full int range leave the fling effectively unbounded.
				// mLastFlingY is reset so the runnable's first delta is measured from 0.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				post(mFlingRunnable);
				return true;
			}
		});
	}

	public void setAdapter(ArrayWheelAdapter<String> adapter) {
		mAdapter = adapter;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Selects the item; indexes outside the adapter and the current index are ignored. */
	public void setCurrentItem(int index) {
		// Ignoring the current index means listeners never hear an unchanged index.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()
				|| index == mCurrentItem) {
			return;
		}
		mOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		// Listeners run synchronously in the order they were added, before the view redraws.
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	// Moves the items by delta pixels (positive = down, towards earlier items), changing the
	// current item each time the offset passes half an item.
	private void doScroll(int delta) {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		mOffset += delta;
		// Each pass moves one item. With 72-pixel rows, an offset of 100 becomes 28 and the index
		// drops by one; the pass stops at item 0.
		while (mOffset > mItemHeight / 2 && mCurrentItem > 0) {
			mOffset -= mItemHeight;
			changeItem(mCurrentItem - 1);
		}
		while (mOffset < -mItemHeight / 2 && mCurrentItem < count - 1) {
			mOffset += mItemHeight;
			changeItem(mCurrentItem + 1);
		}
		// At the first or last item the wheel cannot move further out, so any offset in that
		// direction is cleared.
		if ((mCurrentItem <= 0 && mOffset > 0) || (mCurrentItem >= count - 1 && mOffset < 0)) {
			mOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector reports an up that ended a fling as handled. For any other up with no fling
		// running, the partial offset is dropped so the item settles.
		if (!mGestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
			mOffset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				width = Math.max(width, (int) mCenterPaint.measureText(mAdapter.getItem(i)));
			}
		}
		// Width is the widest text in the centre paint, plus one row height of room, plus padding.
		width += mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;
		// The centre band is one row tall around the view's vertical middle.
		int top = centerY - mItemHeight / 2;
		canvas.drawRect(0, top, width, top + mItemHeight, mHighlightPaint);
		canvas.drawLine(0, top, width, top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, width, top + mItemHeight, mLinePaint);
		if (mAdapter == null) {
			return;
		}
		Paint.FontMetrics fm = mItemPaint.getFontMetrics();
		// Half of ascent plus descent lowers the baseline so the text's vertical centre sits on
		// the row's centre line.
		float textOffset = -(fm.ascent + fm.descent) / 2;
		// Draws one extra row above and below the five visible ones, so i runs from -3 to 3, to
		// fill the edges while the rows are offset.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			// An index before 0 or past the end gives null and leaves that row empty.
			String text = mAdapter.getItem(mCurrentItem + i);
			if (text != null) {
				canvas.drawText(text, width / 2f, centerY + i * mItemHeight + mOffset + textOffset,
						i == 0 ? mCenterPaint : mItemPaint);
			}
		}
	}
}
