package com.quarilix.util.crypto;

/**
 * Failure to encrypt or decrypt.
 */
public class NdEncryptionCipherException extends Exception {

    public NdEncryptionCipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
