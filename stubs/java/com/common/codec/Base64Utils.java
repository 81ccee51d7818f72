// Stand-in for the outside library class com.common.codec.Base64Utils (not in the tree; written from its call sites).
package com.common.codec;

import java.util.Base64;

/**
 * Encodes real Base64 (request bodies). The decoders are only ever given the strings the app hides
 * from a reader; this stand-in decodes none of them: each refuses with the exception its callers
 * catch, and the callers go on as their catch blocks say.
 */
public final class Base64Utils {

	private static final String refused = "decoding is not provided by this stand-in";

	private Base64Utils() {
	}

	/** Standard Base64 with padding, on one line. */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBytes(byte[] data) throws Base64Exception {
		throw new Base64Exception(refused);
	}

	public static byte[] decodeString(String data) throws Base64Exception {
		throw new Base64Exception(refused);
	}

	public static byte[] decode(byte[] data) throws DecoderException {
		throw new DecoderException(refused);
	}
}
