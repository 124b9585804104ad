package com.quarilix.util.crypto;

/**
 * Gives the cipher that encrypted values of a store are read with.
 */
public interface NdEncryptionManager {

    NdEncryptionCipher getEncryptionCipher();
}
