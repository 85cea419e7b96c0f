package com.lanbelia.sincere.wheelviewfolder;

/**
 * Stand-in for the missing OnWheelChangedListener: told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
