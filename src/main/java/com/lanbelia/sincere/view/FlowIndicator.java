package com.lanbelia.sincere.view;

/**
 * Indicator bound to a ViewFlow that also receives its view-switch callbacks.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener 
{
	/**
	 * Set the current ViewFlow.
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * The scroll position has been changed
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
	public void refView();
}
