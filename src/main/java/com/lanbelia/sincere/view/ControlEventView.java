/*
 * A RelativeLayout that swallows drags or presses outright while they are forbidden. The four
 * toggle methods flip two flags that start true, and dispatchTouchEvent checks them on every event
 * before normal dispatch. No XML attributes are read.
 */
package com.lanbelia.sincere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ControlEventView extends RelativeLayout {
	private boolean canScroll = true;
	private boolean canClick = true;
	
	public ControlEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    public ControlEventView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public ControlEventView(Context context) {
    	super(context);
    }
    /**
     * 禁止点击
     */
    public void forbidClick() {
    	canClick = false;
    }
    /**
     * 禁止滑动
     */
    public void forbidScroll() {
    	canScroll = false;
    }
    /**
     * 可以点击
     */
    public void enableClick() {
    	canClick = true;
    }
    /**
     * 可以滑动
     */
    public void enableScroll() {
    	canScroll = true;
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super hides the event from the children and from this
		// view's own handlers, yet reports it as consumed. On DOWN this means the parent keeps
		// sending the rest of the gesture here.
		if((ev.getAction() == MotionEvent.ACTION_MOVE && !canScroll) ||(ev.getAction() == MotionEvent.ACTION_DOWN && !canClick)){  
			return true;  
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
}
