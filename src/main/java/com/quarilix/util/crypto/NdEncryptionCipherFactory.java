package com.quarilix.util.crypto;

/**
 * Makes the cipher used for a kind of traffic or store, e.g. repository passwords.
 */
public interface NdEncryptionCipherFactory {
}
