package com.daltero.crypto.echelon;

import java.util.List;

public interface ECipherTable extends ECryptoConstants {

	/**
	 * All sizing parameters are passed as strings, not numbers.
	 */
	public List createIndexTable(String key, String ivKey,
			String indexLength, String blocks, String arrayLength);

	public List<String> insertIndexTable(String data, String dataLen,
			byte[] cipherTable);

	public String generate(String data, String ivKey, int length);

	/**
	 * Overload splits by a delimiter and division count rather than an IV and length.
	 */
	public String generate(String data, char delim, int division);
	
	public String[] getCipherTable(String key);
	
	
	public void reset();
	
	public void reset(String key);
	
}
