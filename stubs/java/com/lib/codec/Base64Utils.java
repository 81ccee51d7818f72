// Stand-in for the outside library class com.lib.codec.Base64Utils (not in the tree; written from its call sites).
package com.lib.codec;

public final class Base64Utils {

	private Base64Utils() {
	}

	public static String encode(byte[] data) {
		return com.common.codec.Base64Utils.encode(data);
	}
}
