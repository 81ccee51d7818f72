// Stand-in for the outside library class com.common.codec.DecoderException (not in the tree; written from its call sites).
package com.common.codec;

public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
