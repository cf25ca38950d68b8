/*
 * Shared int codes for cipher mode (approval, operation, general, none) and run state (start,
 * stop), plus two version labels. ECipherState compares EchelonStateManager results against these
 * codes.
 */
package com.daltero.crypto.echelon;

public interface ECipherInterface {

	public final static int ECIPHER_MODE_APPROVAL = 100;
	
	public final static int ECIPHER_MODE_OPERATION = 101;
	
	public final static int ECIPHER_MODE_GENERAL = 102;
	
	public final static int ECIPHER_MODE_NONE = 0;

	public final static int ECIPHER_START = 111;
	
	public final static int ECIPHER_STOP = 110;
	
	public final static String ECHELON_VERSION_STRING = "Echelon V1.5";
	
	public final static String ECHELON_VERSION = "1.5.0.0";
	
	public final static String ECHELON_VERSION_2_STRING = "Echelon V2.5";
	
	public final static String ECHELON_VERSION_2 = "2.5.0.0";
}
