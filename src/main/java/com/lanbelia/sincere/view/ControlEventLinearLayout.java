/*
 * A LinearLayout that can keep touch gestures away from its children. Flags read from XML or set
 * at run time are checked on every event to decide whether the layout takes a press or a drag for
 * itself, so children that are blocked receive neither.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lanbelia.sincere.R;

public class ControlEventLinearLayout extends LinearLayout {
	private boolean childViewClickAble = true;
	private boolean childViewScrollAble = true;
	public ControlEventLinearLayout(Context context) {
		super(context);
	}
	public ControlEventLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 controls click blocking and index 1 controls scroll blocking in the
		// ControlEventViewGroup attributes. Both default to true when the attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlEventViewGroup);
		childViewClickAble = a.getBoolean(0, true);
		childViewScrollAble = a.getBoolean(1, true);
		a.recycle();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting ACTION_DOWN takes the whole gesture away from the children, while
		// intercepting ACTION_MOVE sends them ACTION_CANCEL partway through. getAction is compared
		// without masking, so events from secondary pointers never match.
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
