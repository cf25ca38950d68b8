/*
 * Keeps a static table from instance name to EchelonState and routes every public call through
 * getEchelonState, which builds the table on first use and adds an entry the first time a name is
 * looked up. The table only comes into being once the cipher layer is started in approval mode and
 * the self test passes, and each entry starts from the cipher's state and mode at the moment it is
 * created.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.CipherState;

import java.util.Hashtable;

final class EchelonStateManager implements ECipherInterface {

	private static Hashtable<String, EchelonState> repository = null;

	// initialize
	public static void initialize() {
		//cipher
		if (CipherState.State() == ECIPHER_STOP) {
			CipherManager.initialize();
		}
		
		if (CipherState.State() == ECIPHER_START) {
			if (CipherState.modeState() == ECIPHER_MODE_APPROVAL) {
				//self test
				SelfTest selfTest = new SelfTest();
				// If the self test fails, or the cipher is not started in approval mode,
				// repository stays null and the next lookup throws NullPointerException at
				// repository.get.
				if (selfTest.selfTest()) {
					repository = new Hashtable<String, EchelonState>();
				}
			}
		}
	}

	// stop
	public static void stop(String instance) {

		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.stop();
	}

	// start
	public static void start(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.start();
	}

	// state
	public static int state(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return echelonState.state();
	}

	// set general mode
	public static void setGeneral(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setGeneral();
	}

	// set approval mode
	public static void setApproval(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setApproval();
	}

	// set operation mode
	public static void setOperation(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setOperation();
	}

	// mode state
	public static int modeState(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return echelonState.modeState();
	}
	
	public static String getVersion() {
		return ECHELON_VERSION_STRING;
	}

	private static EchelonState getEchelonState(String instance) {

		EchelonState echelonState = null;

		if (repository == null) {
			initialize();
		}

		// Hashtable rejects null keys, so a null instance name throws NullPointerException here.
		echelonState = repository.get(instance);

		// State is copied from CipherState only here; later changes to the cipher do not reach
		// entries already stored.
		if (echelonState == null) {
			echelonState = new EchelonStateImpl(instance, CipherState.State(),
					CipherState.modeState());
			repository.put(instance, echelonState);
		}

		return echelonState;
	}

}
