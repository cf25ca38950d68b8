package com.daltero.crypto.echelon;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a DER value to a stream.
 */
public final class DERWriter {

	public static void write(OutputStream output, DERValue derValue) throws IOException {
		// Writes the whole encoding in one call. The stream is neither flushed nor closed.
		output.write(derValue.getEncoded());
	}
}
