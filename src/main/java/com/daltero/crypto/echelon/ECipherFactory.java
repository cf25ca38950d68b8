/*
 * Maps a service-id string to a singleton for ECIPHER, ESECURE or ECIPHER_TABLE; any other id,
 * including null, yields null. Loading the class first runs EchelonStateManager.initialize().
 */
package com.daltero.crypto.echelon;

public final class ECipherFactory {

	public final static String ECIPHER = "ECIPHER";
	
	public final static String ECIPHER_TABLE = "ECIPHER_TABLE"; 
	
	
	public final static String ESECURE = "ESECURE"; 
	
	public final static String EECHELON_STATE = "EECHELON_STATE"; 
	
	
	private static ECipherFactory instance = null;
	static { 
		EchelonStateManager.initialize();
	}
	
	
	
	/**
	 * Callers must cast the returned Object to the requested service's interface.
	 */
	public static Object getInstance(String serviceId) {
		if(instance == null){
			instance = new ECipherFactory();
		}
		
		if(serviceId != null){
			if(ECIPHER.equals(serviceId)){
				return ECipherImpl.getInstance();
			}
			else if(ESECURE.equals(serviceId)){
				return ESecureImpl.getInstance();
			}
			else if(ECIPHER_TABLE.equals(serviceId)){
				return ECipherTableImpl.getInstance();
			}
			return null;
		}
		return null;
	}
	
	
}
