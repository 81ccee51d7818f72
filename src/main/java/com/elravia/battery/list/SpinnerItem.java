/*
 * A spinner entry wrapping one label; toString returns that label, so default text rendering shows
 * it.
 */
package com.elravia.battery.list;

public final class SpinnerItem {

	private String text;
	
	public SpinnerItem(String text) {
		this.text = text;
	}
	
	public final String getText() {
		return text;
	}
	
	@Override
	public final String toString() {
		return text;
	}

}
