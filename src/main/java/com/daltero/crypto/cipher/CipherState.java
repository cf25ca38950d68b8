package com.daltero.crypto.cipher;

/**
 * Run state of the V1.5 lower module: 110 stopped, 111 started; mode 100 approval once started.
 */
public final class CipherState {

	private static int state = 110;

	private static int modeState = 0;

	public static int State() {
		return state;
	}

	public static int modeState() {
		return modeState;
	}

	// started by CipherManager.initialize
	static void start() {
		// Only start changes state, so once started the module stays started.
		state = 111;
		modeState = 100;
	}
}
