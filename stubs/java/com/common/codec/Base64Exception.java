// Stand-in for the outside library class com.common.codec.Base64Exception (not in the tree; written from its call sites).
package com.common.codec;

public class Base64Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64Exception(String message) {
		super(message);
	}
}
