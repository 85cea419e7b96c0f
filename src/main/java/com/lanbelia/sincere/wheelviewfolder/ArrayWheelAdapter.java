/*
 * Gives a WheelView the item count and each item's toString text. getItem returns null outside the
 * array, and the wheel leaves those rows blank.
 */
package com.lanbelia.sincere.wheelviewfolder;

/**
 * The items a WheelView shows, taken from an array.
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
