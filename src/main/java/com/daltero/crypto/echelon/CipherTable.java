/*
 * Declares creating index tables, loading them per key, converting a message or a char per key by
 * algorithm number, and clearing.
 */
package com.daltero.crypto.echelon;

import java.io.IOException;

interface CipherTable {
	public byte[] createIndexTable();
	public void loadIndexTable(String key, byte[] tableList) throws IOException;
	
	public String generate(String key, String message, int algo);
	public String generate(String key, char message, int algo);

	public void reset();
	public void reset(String key);
	
	public String[] getCipherTable(String key);
}
