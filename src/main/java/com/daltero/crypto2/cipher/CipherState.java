package com.daltero.crypto2.cipher;

/**
 * Run state of the V2.5 lower module: 110 stopped, 111 started; its mode (100 approval,
 * 101 operation, 102 general) is recorded for the callers that set and restore it.
 */
public final class CipherState {

    private static int state = 110;

    private static int modeState = 0;

    public static int state() {
        return state;
    }

    public static int modeState() {
        return modeState;
    }

    public static void setModeState(int mode) {
        modeState = mode;
    }

    /**
     * Any call marks the module started (111) and resets the mode to approval (100), whatever a
     * caller set before.
     */
    public static void initialize(String path) {
        state = 111;
        modeState = 100;
    }
}
