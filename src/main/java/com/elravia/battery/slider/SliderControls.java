/*
 * Holds eleven independent SliderHost slots that callers fill and read through paired setters and
 * getters; no slot is checked, copied or linked to another, so any slot stays null until its
 * setter runs, and setting one never changes the others.
 */
package com.elravia.battery.slider;

/**
 * Holds the slider controls.
 */
public final class SliderControls {
	
	private SliderHost mainControl, backupControl, auxControl;
	private SliderHost extraControl;
	/**
	 * These positional slots have no ordering or relation in this class; first, second and last
	 * are plain fields, not derived from a list.
	 */
	private SliderHost rightControl, leftControl, topControl, bottomControl,
			firstControl, secondControl, lastControl;
	
	/**
	 * Leaves every slot null, so callers must set each host before reading it.
	 */
	public SliderControls(){
		
	}

	/**
	 * Returns null until setMainControl has run.
	 */
	public SliderHost getMainControl() {
		return mainControl;
	}

	public void setMainControl(SliderHost mainControl) {
		this.mainControl = mainControl;
	}

	public SliderHost getLastControl() {
		return lastControl;
	}

	public void setLastControl(SliderHost lastControl) {
		this.lastControl = lastControl;
	}

	public SliderHost getBackupControl() {
		return backupControl;
	}

	public void setBackupControl(SliderHost backupControl) {
		this.backupControl = backupControl;
	}

	public SliderHost getAuxControl() {
		return auxControl;
	}

	public void setAuxControl(SliderHost auxControl) {
		this.auxControl = auxControl;
	}

	/**
	 * Declared on its own line but stored and returned like every other slot.
	 */
	public SliderHost getExtraControl() {
		return extraControl;
	}

	public void setExtraControl(SliderHost extraControl) {
		this.extraControl = extraControl;
	}

	public SliderHost getRightControl() {
		return rightControl;
	}

	public void setRightControl(SliderHost rightControl) {
		this.rightControl = rightControl;
	}

	public SliderHost getLeftControl() {
		return leftControl;
	}

	public void setLeftControl(SliderHost leftControl) {
		this.leftControl = leftControl;
	}

	public SliderHost getTopControl() {
		return topControl;
	}

	public void setTopControl(SliderHost topControl) {
		this.topControl = topControl;
	}

	public SliderHost getBottomControl() {
		return bottomControl;
	}

	public void setBottomControl(SliderHost bottomControl) {
		this.bottomControl = bottomControl;
	}

	public SliderHost getFirstControl() {
		return firstControl;
	}

	public void setFirstControl(SliderHost firstControl) {
		this.firstControl = firstControl;
	}

	public SliderHost getSecondControl() {
		return secondControl;
	}

	public void setSecondControl(SliderHost secondControl) {
		this.secondControl = secondControl;
	}
	
}
