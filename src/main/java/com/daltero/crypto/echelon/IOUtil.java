package com.daltero.crypto.echelon;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and readers without failing.
 */
public final class IOUtil {

	public static void closeQuietly(Closeable closeable) {
		if(closeable == null)
			return;
		try {
			// Only IOException is swallowed. Runtime exceptions still propagate.
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
