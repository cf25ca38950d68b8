/*
 * Converts between byte arrays and lower-case hex with java.util.HexFormat.
 */
package com.daltero.crypto.echelon;

import java.util.HexFormat;

/**
 * Lower-case hex and back.
 */
public final class HexUtil {

	public static String bytesToHex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	public static byte[] hexToBytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
