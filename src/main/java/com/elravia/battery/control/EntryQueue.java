/*
 * First-in, first-out queue of ProcessEntry objects backed by a synchronized Vector.
 */
package com.elravia.battery.control;

import java.util.Vector;

public final class EntryQueue {
	public EntryQueue(){
		
	}
	private Vector entries = new Vector();
	public final void clear(){
		entries.clear();
	}
	
	public final void add(ProcessEntry entry) {
		entries.add(entry);
	}

	public final ProcessEntry poll(){
		// firstElement throws on an empty vector, so callers check isEmpty() first.
		ProcessEntry entry = (ProcessEntry) entries.firstElement();
		if (entry != null)
			entries.removeElementAt(0);
		return entry;
	}
	
	public final boolean isEmpty() {
		return entries.isEmpty();
	}

}
