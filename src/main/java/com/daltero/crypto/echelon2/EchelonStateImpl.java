/*
 * Holds one instance's run state, mode state and key-injection flags as plain fields.
 * EchelonStateManager creates one per instance name and casts to this class to reach the flags.
 * Only the secret-key flag methods are synchronized; setSecretKeyInjected wakes threads blocked in
 * waitUntilInjectingSecretKey.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;

final class EchelonStateImpl implements EchelonState, ECipherInterface {
	private String instance = null;
	private int eModeState = ECIPHER_MODE_GENERAL;
	private int eState = ECIPHER_STOP;
	private boolean isSecretKeyInjected = false;
	private boolean isDHKeyInjected = false;
	private boolean isRSAPriKeyInjected = false;
	private boolean isRSAPubKeyInjected = false;

	/**
	 * Starts in ECIPHER_START and approval mode, replacing the field initializers' stop and
	 * general values.
	 */
	public EchelonStateImpl(String instance) {
		this.instance = instance;
		this.eState = ECIPHER_START; 
		this.eModeState = ECIPHER_MODE_APPROVAL;
	}
	
	public void stop() {
		this.eState = ECIPHER_STOP; 
	}
	
	public void start() {
		this.eState = ECIPHER_START; 
	}
	
	public int state() {
		return this.eState;
	}
	
	public void setGeneral() {
		this.eModeState = ECIPHER_MODE_GENERAL; 
	}
	
	public void setApproval() {
		this.eModeState = ECIPHER_MODE_APPROVAL; 
	}
	
	public void setOperation() {
		this.eModeState = ECIPHER_MODE_OPERATION; 
	}
	
	public int modeState() {
		return this.eModeState;
	}
	
	public void setModeState(int eModeState) {
		this.eModeState = eModeState;
	}

	public String getInstance() {
		return instance;
	}
	
	public boolean isDHKeyInjected() {
		return isDHKeyInjected;
	}

	public boolean isRSAPriKeyInjected() {
		return isRSAPriKeyInjected;
	}

	public boolean isRSAPubKeyInjected() {
		return isRSAPubKeyInjected;
	}

	public boolean isSecretKeyInjected() {
		return isSecretKeyInjected;
	}

	public void setDHKeyInjected(boolean isDHKeyInjected) {
		this.isDHKeyInjected = isDHKeyInjected;
	}

	public void setRSAPriKeyInjected(boolean isRSAPriKeyInjected) {
		this.isRSAPriKeyInjected = isRSAPriKeyInjected;
	}

	public void setRSAPubKeyInjected(boolean isRSAPubKeyInjected) {
		this.isRSAPubKeyInjected = isRSAPubKeyInjected;
	}

	public synchronized void setSecretKeyInjected(boolean isSecretKeyInjected) {
		this.isSecretKeyInjected = isSecretKeyInjected;
		// Wakes every waiter; each one re-checks the flag in its loop.
		notifyAll();
	}

	/**
	 * The while loop keeps waiting through spurious wakeups or a notify that set the flag to
	 * false, so it only ever returns true.
	 */
	public synchronized boolean waitUntilInjectingSecretKey() throws InterruptedException {
		while (!isSecretKeyInjected) {
			wait();
		}
		return isSecretKeyInjected;
	}
	
	public String getVersion() {
		return ECHELON_VERSION_2_STRING;
	}
}
