/*
 * Stores one named instance's run state and mode as plain int fields, filled by the constructor
 * and then changed by stop, start and the mode setters; setModeState writes any int, with no check
 * against the named mode constants.
 */
package com.daltero.crypto.echelon;

final class EchelonStateImpl implements EchelonState, ECipherInterface {

	// ECipher Key
	private String key = null;

	// ECipher State
	private int eModeState = 0;

	private int eState = ECIPHER_STOP;

	public EchelonStateImpl(String key, int eState, int eModeState) {
		this.key = key;
		this.eState = eState;
		this.eModeState = eModeState;
	}

	public void stop() {
		this.eState = ECIPHER_STOP;
	}

	public void start() {
		this.eState = ECIPHER_START;
	}

	public int state() {
		return eState;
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
		return eModeState;
	}

	public void setModeState(int mode) {
		this.eModeState = mode;
	}

	public String getKey() {
		return key;
	}
}
