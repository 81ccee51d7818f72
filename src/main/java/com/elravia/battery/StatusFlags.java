/*
 * Shared integer constants for bit tests, set once in the static initializer when the class first
 * loads. The four masks cover successive four-bit groups: 15 is 0xF, 240 is 0xF0, 3840 is 0xF00
 * and 61440 is 0xF000. Each bitNN field holds the single bit of that index, from bit 30 down to
 * bit 16.
 */
package com.elravia.battery;

public final class StatusFlags {
	public static int noFlags;
	public static int lowNibbleMask;
	public static int secondNibbleMask;
	public static int thirdNibbleMask;
	public static int fourthNibbleMask;
	public static int valueFour;
	public static int valueEight;
	public static int valueTwelve;

	public static int bit30;
	public static int bit29;
	public static int bit28;
	public static int bit27;	
	public static int bit26;
	public static int bit25;
	public static int bit24Primary;

	public static int bit24Secondary;
	public static int bit23;
	public static int bit22;
	public static int bit21;
	public static int bit20;
	public static int bit19;
	public static int bit18;
	public static int bit17;
	public static int bit16;

	static {	
		noFlags = 0;
		lowNibbleMask = 15;
		secondNibbleMask = 240;
		thirdNibbleMask = 3840;
		fourthNibbleMask = 61440;
		valueFour = 4;
		valueEight = 8;
		valueTwelve = 12;
		bit30 = 0x40000000;
		bit29 = 0x20000000;
		bit28 = 0x10000000;	
		bit27 = 0x08000000;
		bit26 = 0x04000000;
		bit25 = 0x02000000;
		bit24Primary = 0x01000000;
		// Holds the same bit as bit24Primary, so a test with either field gives the same result.
		bit24Secondary = 0x01000000;
		bit23 = 0x00800000;
		bit22 = 0x00400000;
		bit21 = 0x00200000;
		bit20 = 0x00100000;
		bit19 = 0x00080000;
		bit18 = 0x00040000;
		bit17 = 0x00020000;
		bit16 = 0x00010000;
	}	
	
} // end StatusFlags class
