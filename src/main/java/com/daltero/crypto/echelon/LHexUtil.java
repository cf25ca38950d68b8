/*
 * Converts a non-negative int to base-16 digits, most significant first, where each digit d is
 * written as the char with code d+1 rather than as an ASCII hex character.
 */
package com.daltero.crypto.echelon;

final class LHexUtil {

	// number change
	public final static char change(int nibble) {

		char value = 0x00;

		// Digits 0 to 15 map to 0x01 through 0x10; anything else, including the negative
		// remainders that a negative input yields, maps to 0x00.
		switch (nibble) {
		case 0:
			value = 0x01;
			break;
		case 1:
			value = 0x02;
			break;
		case 2:
			value = 0x03;
			break;
		case 3:
			value = 0x04;
			break;
		case 4:
			value = 0x05;
			break;
		case 5:
			value = 0x06;
			break;
		case 6:
			value = 0x07;
			break;
		case 7:
			value = 0x08;
			break;
		case 8:
			value = 0x09;
			break;
		case 9:
			value = 0x0a;
			break;
		case 10:
			value = 0x0b;
			break;
		case 11:
			value = 0x0c;
			break;
		case 12:
			value = 0x0d;
			break;
		case 13:
			value = 0x0e;
			break;
		case 14:
			value = 0x0f;
			break;
		case 15:
			value = 0x10;
			break;
		default:
			value = 0x00;
		}

		return value;
	}

	// dec to hex
	public final static String bytesToHex(int number) {

		StringBuffer value = new StringBuffer();
		StringBuffer result = new StringBuffer();
		String reverseValue = null;
		int mod = 0;

		if (number != 0) {
			// Example: 26 gives remainder 10 (0x0b) and then 1 (0x02); the loop stops at 0 and the
			// reversal produces 0x02, 0x0b.
			do {

				mod = number % 16;
				number = number / 16;
				value.append(change(mod));

			} while (number > 0);

			reverseValue = value.toString();

			for (int i = 0; i < reverseValue.length(); i++) {

				result.append(reverseValue.charAt(reverseValue.length()
						- (i + 1)));

			}
		} else {

			// Zero skips the loop and yields the single char 0x01.
			result.append(change(number));
		}

		return result.toString();
	}
}
