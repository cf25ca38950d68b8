package com.daltero.crypto2.cipher;

/**
 * An initial vector that the cipher cannot use.
 */
public class InitialVectorException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is the only detail kept; there is no cause.
     */
    public InitialVectorException(String msg) {
        super(msg);
    }
}
