/*
 * Per-instance run state, mode state and version, implemented by EchelonStateImpl.
 */
package com.daltero.crypto.echelon2;

interface EchelonState {
	void stop();
	void start();
	int state();
	
	void setGeneral();
	void setApproval();
	void setOperation();
	
	int modeState();
	void setModeState(int eModeState);
	
	String getVersion();
}
