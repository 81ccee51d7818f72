/*
 * A header entry for the consumption list. It carries only its display text and always reports
 * itself as a header.
 */
package com.elravia.battery.list;

public final class SectionItem implements Selectable {

	private final String text;
	
	private int type;

	public SectionItem(String text) {
		this.text = text;
		this.type = 3;
	}

	public final String getText() {
		return text;
	}

	@Override
	public final boolean isHeader() {
		return true;
	}

}
