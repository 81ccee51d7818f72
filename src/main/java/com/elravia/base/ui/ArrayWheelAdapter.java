package com.elravia.base.ui;

/**
 * Wheel items taken from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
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
