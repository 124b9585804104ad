package com.quarilix.server.deploy.rmi.jni;

import java.io.Serializable;

/**
 * Interface for an instance that may be used to encrypt/encode your authorization objects.
 *
 */
public interface NdRmiJniAuthorizer {
    public Serializable encryptAuthorization(Object authorization);
    public Object decryptAuthorization(Serializable input);
}
