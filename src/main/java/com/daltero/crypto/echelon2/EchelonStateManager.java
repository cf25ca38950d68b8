package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.CipherState;

import java.util.Hashtable;

final class EchelonStateManager implements ECipherInterface,
		ECryptoConstants {
	private static Hashtable<String, EchelonState> repository = null;

	public static boolean initialize(String restDir) {
		boolean result = false;
		if (CipherState.state() == 110) {
			CipherState.initialize(restDir);
		}
		if (CipherState.state() == 111 && CipherState.modeState() == 100) {
			repository = new Hashtable<String, EchelonState>();
			result = new SelfTest().selfTest(restDir);
		}
		return result;
	}

	public static void stop(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.stop();
	}

	public static void start(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.start();
	}

	public static int state(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return des.state();
	}

	public static void setGeneral(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.setGeneral();
	}

	public static void setApproval(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.setApproval();
	}

	public static void setOperation(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.setOperation();
	}

	public static int modeState(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return des.modeState();
	}

	public void setModeState(String type, int modeState) {
		EchelonState des = null;
		des = getEchelonState(type);
		des.setModeState(modeState);
	}
	
	public final static boolean isDHKeyInjected(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return ((EchelonStateImpl)des).isDHKeyInjected();
	}
	
	public final static boolean isRSAPriKeyInjected(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return ((EchelonStateImpl)des).isRSAPriKeyInjected();
	}
	
	public final static boolean isRSAPubKeyInjected(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return ((EchelonStateImpl)des).isRSAPubKeyInjected();
	}
	
	public final static boolean isSecretKeyInjected(String type) {
		EchelonState des = null;
		des = getEchelonState(type);
		return ((EchelonStateImpl)des).isSecretKeyInjected();
	}

	public final static void setDHKeyInjected(String type, boolean flag) {
		EchelonState des = null;
		des = getEchelonState(type);
		((EchelonStateImpl)des).setDHKeyInjected(flag);
	}
	
	public final static void setRSAPriKeyInjected(String type, boolean flag) {
		EchelonState des = null;
		des = getEchelonState(type);
		((EchelonStateImpl)des).setRSAPriKeyInjected(flag);
	}
	
	public final static void setRSAPubKeyInjected(String type, boolean flag) {
		EchelonState des = null;
		des = getEchelonState(type);
		((EchelonStateImpl)des).setRSAPubKeyInjected(flag);
	}
	
	public final static void setSecretKeyInjected(String type, boolean flag) {
		EchelonState des = null;
		des = getEchelonState(type);
		((EchelonStateImpl)des).setSecretKeyInjected(flag);
	}

	public static boolean waitUntilInjectingSecretKey(String type)
	throws InterruptedException{
		EchelonState des = null;
		des = getEchelonState(type);
		return ((EchelonStateImpl)des).waitUntilInjectingSecretKey();
	}
	
	public static String getVersion() {
		return "Echelon V2.5";
	}
	
	private static synchronized EchelonState getEchelonState(String type) {
		EchelonState des = null;
		if (repository == null) {
			repository = new Hashtable<String, EchelonState>();
		}
		if ((des = repository.get(type)) == null) {
			des = new EchelonStateImpl(type);
			repository.put(type, des);
		}
		return des;
	}

}
