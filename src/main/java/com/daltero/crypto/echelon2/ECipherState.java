package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;

/**
 * ECipher의 현재 상태와 그에 대한 정보를 제공하는 클래스이다.
 */
public class ECipherState implements ECipherInterface {

	/**
	 * 다양한 상태에 대해 출력하는 메서드
	 * 
	 * @return 상태 문자열
	 */
	public static final String printState(String path) {
		// Each branch queries EchelonStateManager again, so a value that changes between calls can
		// print a line for a later value. A mode or state that matches no constant prints no Mode
		// or State line at all. DH key status is not part of this report.
		StringBuffer message = new StringBuffer();

		message.append("-------------------------------------\n");
		message.append("BEGIN Echelon state.\n");
		message.append("\n");
		if ( ECipherState.modeState(path) == ECIPHER_MODE_APPROVAL ) {
			message.append("    Mode :  Approval Mode.\n");
		}
		else if ( ECipherState.modeState(path) == ECIPHER_MODE_GENERAL ){
			message.append("    Mode :  General Mode.\n");
		}
		else if ( ECipherState.modeState(path) == ECIPHER_MODE_NONE ){
			message.append("    Mode :  None Mode.\n");
		}
		else if ( ECipherState.modeState(path) == ECIPHER_MODE_OPERATION ){
			message.append("    Mode :  Operation Mode.\n");
		}
		
		if ( ECipherState.state(path) == ECIPHER_START ) {
			message.append("    State : Start.\n");
		}
		else if ( ECipherState.state(path) == ECIPHER_STOP ) {
			message.append("    State : Stop.\n");
		}
		message.append("\n");

		if (isSecretKeyInjected(path)) {
			message.append("    SecretKey       :  Injected.\n");
		} else {
			message.append("    SecretKey       :  Not Injected.\n");
		}

		if (isRSAPriKeyInjected(path)) {
			message.append("    RSA Private Key :  Injected.\n");
		} else {
			message.append("    RSA Private Key :  Not Injected.\n");
		}

		if (isRSAPubKeyInjected(path)) {
			message.append("    RSA Public Key  :  Injected.\n");
		} else {
			message.append("    RSA Public Key  :  Not Injected.\n");
		}
		
		message.append("\n");
		message.append("END Echelon state \n");
		message.append("-------------------------------------\n");

		return message.toString();
	}

	/**
	 * 현재의 상태를 리턴한다.
	 * 
	 * @return 현재의 상태
	 */
	public static final int state(String path) {
		// Every query is per path and goes straight to EchelonStateManager; nothing is cached
		// here.
		return EchelonStateManager.state(path);
	}

	/**
	 * 현재의 모드를 리턴한다.
	 * 
	 * @return 현재의 모드
	 */
	public static final int modeState(String path) {
		return EchelonStateManager.modeState(path);
	}
	
	/**
	 * ECipher 버전을 리턴한다.
	 * 
	 * @return 버전 문자열
	 */
	public static final String getVersion() {
		return EchelonStateManager.getVersion();
	}

	/**
	 * DH Key가 주입된 상태인지 확인한다.
	 * 
	 * @return DH Key가 주입된 상태에 따라 true/false
	 */
	public static final boolean isDHKeyInjected(String path) {
		return EchelonStateManager.isDHKeyInjected(path);
	}
	
	public static final boolean isRSAPriKeyInjected(String path) {
		return EchelonStateManager.isRSAPriKeyInjected(path);
	}

	public static final boolean isRSAPubKeyInjected(String path) {
		return EchelonStateManager.isRSAPubKeyInjected(path);
	}

	/**
	 * SecretKey가 주입된 상태인지 확인한다.
	 * 
	 * @return SecretKey가 주입된 상태에 따라 true/false
	 */
	public static final boolean isSecretKeyInjected(String path) {
		return EchelonStateManager.isSecretKeyInjected(path);
	}

	/**
	 * SecretKey가 주입될 때까지 기다린다.
	 * @param path
	 * @return
	 * @throws InterruptedException
	 */
	public static boolean waitUntilInjectingSecretKey(String path) throws InterruptedException {
		// The wait for the key on this path is delegated to EchelonStateManager. An interrupt
		// surfaces to the caller as InterruptedException.
		return EchelonStateManager.waitUntilInjectingSecretKey(path);
	}
}
