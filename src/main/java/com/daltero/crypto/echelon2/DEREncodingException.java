/*
 * Checked exception extending IOException with no added state, so IOException handlers also catch
 * it.
 */
package com.daltero.crypto.echelon2;

import java.io.IOException;

class DEREncodingException extends IOException {

	private static final long serialVersionUID = 1L;

	public DEREncodingException() {
	}

	/**
	 * @param msg
	 */
	public DEREncodingException(String msg) {

		super(msg);
	}

}
