/*
 * Holds two static byte arrays; only the first reference is final, so code elsewhere can reassign
 * the second.
 */
package com.elravia.battery;

public final class EncodedData {

	public static final byte[] encodedPrimary = new byte[]{58,54,34,74,95,85,87,86,72,70,65,93,75,41,94,93,74,69,78,86,51};
	
	public static byte[] encodedSecondary = {29,9,28,19,11,31,64,31,30,31,16,41,67,83,95,75,16,28,22};
			
}
