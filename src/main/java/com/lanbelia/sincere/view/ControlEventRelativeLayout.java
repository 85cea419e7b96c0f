/*
 * A RelativeLayout that blocks child presses or drags using flags from XML attributes or from the
 * setters, checked on every event. It also installs a touch listener, so the layout consumes every
 * touch it handles itself and those gestures do not reach views behind it.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanbelia.sincere.R;

public class ControlEventRelativeLayout extends RelativeLayout {
	private boolean childViewClickAble = true;
	private boolean childViewScrollAble = true;
	public ControlEventRelativeLayout(Context context) {
		super(context);
	}
	public ControlEventRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlEventViewGroup);
		childViewClickAble = a.getBoolean(0, true);
		childViewScrollAble = a.getBoolean(1, true);
		a.recycle();
		// Returning true claims every event that reaches this layout's own handling, including
		// intercepted ones, so the parent sees them as consumed.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flags are read per event, so a change made through a setter takes effect on the next
		// DOWN or MOVE.
		return (ev.getAction() == MotionEvent.ACTION_DOWN && !childViewClickAble || 
				ev.getAction() == MotionEvent.ACTION_MOVE && !childViewScrollAble);
	}
	public void setChildViewClickAble(boolean childViewClickAble) {
		this.childViewClickAble = childViewClickAble;
	}
	public void setChildViewScrollAble(boolean childViewScrollAble) {
		this.childViewScrollAble = childViewScrollAble;
	}
	
}
