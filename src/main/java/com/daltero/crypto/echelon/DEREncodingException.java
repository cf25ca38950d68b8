/*
 * Checked IOException subtype for this package, built with or without a message.
 */
package com.daltero.crypto.echelon;

import java.io.IOException;

class DEREncodingException extends IOException {

	private static final long serialVersionUID = 1L;

	public DEREncodingException() {
		super();
	}

	public DEREncodingException(String msg) {
		super(msg);
	}

}
