package com.quarilix.util.crypto;

/**
 * Decrypts data encrypted with a key the cipher holds.
 */
public interface NdEncryptionCipher {

    byte[] decrypt(byte[] data) throws NdEncryptionCipherException;
}
