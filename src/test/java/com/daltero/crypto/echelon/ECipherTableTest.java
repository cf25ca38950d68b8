/*
 * Tests index-table creation, installation and generation, building on ESecureTest.install for the
 * keys. installTable must run before any generation call. Each test uses its own instance name.
 */
package com.daltero.crypto.echelon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 9 of Echelon V1.5: the index table.
 */
class ECipherTableTest {

	static final ECipherTable TABLE = (ECipherTable)ECipherFactory.getInstance("ECIPHER_TABLE");

	// a table entry is written with LHexUtil: nibble n as the char n + 1
	static int entry(String[] table, int index) {
		int value = 0;
		for(char c : table[index].toCharArray())
			value = value * 16 + (c - 1);
		return value;
	}

	static void installTable(String instance) {
		ESecureTest.install(instance);
		List result = TABLE.createIndexTable(instance, "ECHELON_MANAGER", "Daltero", "table", "IDX");
		assertEquals("0", result.get(0));
		// The certificate from createIndexTable sits at index 1 of the result and is inserted as
		// it is.
		assertEquals(List.of("0"), TABLE.insertIndexTable(instance, "ECHELON_MANAGER", (byte[])result.get(1)));
	}

	@Test
	void indexTableGeneratesFromTheTable() {
		installTable("V15_JOB9");
		String[] table = TABLE.getCipherTable("V15_JOB9");
		int value = Integer.parseInt(TABLE.generate("V15_JOB9", 'A', 2), 16);

		assertEquals(65535, table.length);
		// Mode 0 on a string is expected to join the table entries of its characters.
		assertEquals(table['a'] + table['b'], TABLE.generate("V15_JOB9", "ab", 0));
		// The mode-2 value for 'A' must lie at or above entry 'A' and below entry 'B'.
		assertTrue(entry(table, 'A') <= value && value < entry(table, 'B'));

		TABLE.reset("V15_JOB9");
		// After reset, generation returns its input unchanged.
		assertEquals("ab", TABLE.generate("V15_JOB9", "ab", 0));
	}

	@Test
	void lastEntryOfTheTableHasItsOwnRange() {
		installTable("V15_JOB9_LAST");
		String[] table = TABLE.getCipherTable("V15_JOB9_LAST");

		// 0xFFFE is the last of the 65535 entries, so no next entry bounds it. The test expects
		// exactly that entry plus 511.
		assertEquals(entry(table, 0xFFFE) + 511, Integer.parseInt(TABLE.generate("V15_JOB9_LAST", '\uFFFE', 2), 16));
	}

	@Test
	void indexTableNeedsManagerAndIntactCertificate() {
		List result = null;
		byte[] certificate = null;

		assertEquals(List.of("6"), TABLE.createIndexTable("V15_JOB9_NONE", "ECHELON_MANAGER", "c", "d", "t"));
		ESecureTest.install("V15_JOB9_BAD");
		result = TABLE.createIndexTable("V15_JOB9_BAD", "ECHELON_MANAGER", "c", "d", "t");
		certificate = (byte[])result.get(1);
		// Flipping one bit inside the certificate must make installation fail with "3".
		certificate[100] ^= 0x01;
		assertEquals(List.of("3"), TABLE.insertIndexTable("V15_JOB9_BAD", "ECHELON_MANAGER", certificate));
		assertThrows(IOException.class, () -> ((CipherTable)CipherFactory.getInstance("CIPHER_TABLE")).loadIndexTable("V15_JOB9_BAD", new byte[8]));
	}
}
