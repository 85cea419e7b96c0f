/*
 * Pages horizontally by laying child i at x = i times the view's width and scrolling the whole
 * group, with mCurrentScreen as the page index. setSelection jumps with scrollTo. snapToScreen
 * animates through mScroller, which computeScroll steps on each frame. Touch input drags and then
 * snaps to a page. The adapter's observer rebuilds pages in refreshPages, and the indicator hears
 * every scroll change and every page switch.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager over an Adapter. Every page stays attached, so child index == page index. A
 * data change refreshes each page by passing the existing page back to the adapter as
 * convertView. Pages are switched by a horizontal drag or fling, snapToScreen and setSelection;
 * the FlowIndicator hears scrolls and switches.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;

	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	private int mCurrentScreen;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private float mLastMotionX;
	private boolean mDragging;

	/**
	 * Both a change and an invalidation rebuild the pages from the adapter's current data.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshPages();
		}

		@Override
		public void onInvalidated() {
			refreshPages();
		}
	};

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// Unregistering stops the old adapter's later changes from rebuilding this view.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// Old pages are dropped first so refreshPages never hands a view from the old adapter back
		// as convertView.
		removeAllViewsInLayout();
		mCurrentScreen = 0;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		refreshPages();
		notifySwitched();
	}

	// Fetches every page from the adapter, handing the attached page back as convertView.
	private void refreshPages() {
		// A null adapter gives a count of 0, and the loop below then removes every page.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View page = mAdapter.getView(i, old, this);
			// When the adapter returns the same view, the page was updated in place. A new view
			// replaces the old one at the same index, which keeps child index equal to page index.
			if (page != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				addViewInLayout(page, i, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		// Removes pages beyond the new count, starting from the end.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		// Clamps the current page. For example, 5 pages shrinking to 3 with page 4 current leaves
		// page 2, and 0 pages gives 0.
		if (mCurrentScreen >= count) {
			mCurrentScreen = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.refView();
		}
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// setViewFlow is called at once so the indicator can read the count and current page
		// straight away.
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	/** Jumps to the page without animation. */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// Clamped into 0 to count minus 1. With no children the upper bound is -1, and max turns
		// it into 0.
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		// Page i's left edge is at i times width. Before the first layout the width is 0, and
		// onLayout scrolls to the page later.
		scrollTo(mCurrentScreen * getWidth(), 0);
		notifySwitched();
	}

	/** Scrolls to the page; the current page index changes at once. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurrentScreen = whichScreen;
		// Scrolls from wherever the drag left off. For example, at scrollX 450 on a 300-wide view,
		// snapping to page 2 moves 2*300 - 450 = 150 pixels.
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
		invalidate();
		// The indicator hears the new page when the animation starts, not when it ends.
		notifySwitched();
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing. Each step scrolls to the scroller's position and
		// asks for another frame until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Every scroll reaches the indicator, including each frame of a snap animation.
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every page gets the full width and the parent's own height spec, and the tallest page
		// sets this view's height.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after a resize, but not while a snap animation or a drag
		// is moving the scroll.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is running is intercepted at once, so the finger can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the touch slop starts a drag, so children keep taps
			// and small moves. Resetting mLastMotionX here makes the drag start from this point,
			// without a jump by the slop distance.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages there is nothing to drag, so the event is not consumed.
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap, so the finger takes over from the current scroll position.
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				int delta = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				// Scroll is held between 0 and the last page's left edge, so a drag cannot go past
				// either end.
				int maxX = (getChildCount() - 1) * getWidth();
				int x = Math.max(0, Math.min(getScrollX() + delta, maxX));
				scrollTo(x, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the system's maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = getWidth();
			// A positive velocity is a rightward fling, which goes back one page. A fling faster
			// than 1000 pixels per second takes priority over how far the drag went.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				// Otherwise the nearest page is chosen. On a 300-wide view, scrollX 449 gives
				// (449+150)/300 = 1, and 450 gives 2.
				snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : mCurrentScreen);
			}
			// The tracker is returned to its pool and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
