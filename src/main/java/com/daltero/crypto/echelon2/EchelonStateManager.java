/*
 * Static registry mapping instance names to EchelonState objects. Every per-instance call goes
 * through getEchelonState, so asking about an unknown name creates a started, approval-mode state
 * rather than failing. initialize brings up the global CipherState if it is stopped. Only when
 * CipherState is then started in approval mode does it replace the registry with an empty one and
 * run SelfTest. The flag accessors cast to EchelonStateImpl, which holds because getEchelonState
 * only stores that type.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.CipherState;

import java.util.Hashtable;

final class EchelonStateManager implements ECipherInterface,
		ECryptoConstants {
	/**
	 * Null until initialize or the first lookup; initialize replaces it, dropping all existing
	 * per-instance states.
	 */
	private static Hashtable<String, EchelonState> repository = null;

	/**
	 * Returns false without running the self-test if CipherState is not started in approval mode
	 * after initialization; otherwise it returns the SelfTest result.
	 */
	public static boolean initialize(String restDir) {
		boolean result = false;
		if (CipherState.state() == ECIPHER_STOP) {
			CipherState.initialize(restDir);
		}
		if (CipherState.state() == ECIPHER_START && CipherState.modeState() == ECIPHER_MODE_APPROVAL) {
			repository = new Hashtable<String, EchelonState>();
			result = new SelfTest().selfTest(restDir);
		}
		return result;
	}

	public static void stop(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.stop();
	}

	public static void start(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.start();
	}

	public static int state(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return echelonState.state();
	}

	public static void setGeneral(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setGeneral();
	}

	public static void setApproval(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setApproval();
	}

	public static void setOperation(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setOperation();
	}

	public static int modeState(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return echelonState.modeState();
	}

	/**
	 * Unlike its neighbours this is an instance method, so callers need an EchelonStateManager
	 * object to use it.
	 */
	public void setModeState(String instance, int modeState) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		echelonState.setModeState(modeState);
	}
	
	public final static boolean isDHKeyInjected(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return ((EchelonStateImpl)echelonState).isDHKeyInjected();
	}
	
	public final static boolean isRSAPriKeyInjected(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return ((EchelonStateImpl)echelonState).isRSAPriKeyInjected();
	}
	
	public final static boolean isRSAPubKeyInjected(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return ((EchelonStateImpl)echelonState).isRSAPubKeyInjected();
	}
	
	public final static boolean isSecretKeyInjected(String instance) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return ((EchelonStateImpl)echelonState).isSecretKeyInjected();
	}

	public final static void setDHKeyInjected(String instance, boolean flag) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		((EchelonStateImpl)echelonState).setDHKeyInjected(flag);
	}
	
	public final static void setRSAPriKeyInjected(String instance, boolean flag) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		((EchelonStateImpl)echelonState).setRSAPriKeyInjected(flag);
	}
	
	public final static void setRSAPubKeyInjected(String instance, boolean flag) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		((EchelonStateImpl)echelonState).setRSAPubKeyInjected(flag);
	}
	
	public final static void setSecretKeyInjected(String instance, boolean flag) {
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		((EchelonStateImpl)echelonState).setSecretKeyInjected(flag);
	}

	/**
	 * Blocks until setSecretKeyInjected(instance, true) is called for the same name. The lookup
	 * creates the state if it is absent, so a waiter may arrive before the setter and still share
	 * the same object.
	 */
	public static boolean waitUntilInjectingSecretKey(String instance)
	throws InterruptedException{
		EchelonState echelonState = null;
		echelonState = getEchelonState(instance);
		return ((EchelonStateImpl)echelonState).waitUntilInjectingSecretKey();
	}
	
	/**
	 * Same value as EchelonStateImpl.getVersion, available without any instance.
	 */
	public static String getVersion() {
		return ECHELON_VERSION_2_STRING;
	}
	
	/**
	 * Synchronized on the class, so two concurrent first lookups of one name cannot create two
	 * states.
	 */
	private static synchronized EchelonState getEchelonState(String instance) {
		EchelonState echelonState = null;
		if (repository == null) {
			repository = new Hashtable<String, EchelonState>();
		}
		if ((echelonState = repository.get(instance)) == null) {
			echelonState = new EchelonStateImpl(instance);
			repository.put(instance, echelonState);
		}
		return echelonState;
	}

}
