package com.daltero.crypto.echelon;

// ECipher and Module state handling
interface EchelonState {
	//state
	void stop();

	void start();

	int state();

	//state mode
	void setGeneral();

	void setApproval();

	void setOperation();

	int modeState();
	
	void setModeState ( int mode );
}
