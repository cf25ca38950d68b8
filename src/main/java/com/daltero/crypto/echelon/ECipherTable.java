package com.daltero.crypto.echelon;

import java.util.List;

public interface ECipherTable extends ECryptoConstants {

	public List createIndexTable(String instance, String mngKey,
			String corporation, String description, String type);

	public List<String> insertIndexTable(String instance, String mngKey,
			byte[] encryptIndexTable);

	/**
	 * type 0 and 3 map through the min table, 1 through the max table, 2 to a random value in the
	 * char's range.
	 */
	public String generate(String index, String message, int type);

	public String generate(String index, char message, int type);
	
	public String[] getCipherTable(String index);
	
	
	public void reset();
	
	public void reset(String index);
	
}
