package com.elravia.battery.control;

public final class ProcessEntry {
	public ProcessEntry(int uid, String name, int pid) {
		this.uid = uid;
		this.name = name;
		this.pid = pid;
	}

	private int uid;
	private String name;
	private int pid;

	public final String getName() {
		return name;
	}

	public final int getPid() {
		return pid;
	}
}
