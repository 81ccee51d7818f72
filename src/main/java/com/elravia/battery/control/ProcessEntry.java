/*
 * Holds a command string, a type and a string-resource id for its label, all set once in the
 * constructor.
 */
package com.elravia.battery.control;

public final class ProcessEntry {
	public ProcessEntry(int type, String command, int labelId) {
		this.type = type;
		this.command = command;
		this.labelId = labelId;
	}

	private int type;
	private String command;
	private int labelId;

	public final String getCommand() {
		return command;
	}

	public final int getLabelId() {
		return labelId;
	}
}
