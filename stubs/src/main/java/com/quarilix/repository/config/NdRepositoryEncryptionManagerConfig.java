/* Stand-in for the rules repository (not rebuilt here): the encryption part of a repository configuration; the stand-in has no implementation. */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

public interface NdRepositoryEncryptionManagerConfig
{
    NdEncryptionCipherFactory getEncryptionCipherFactory();

    Factory getRepositoryEncryptionManagerFactory();

    interface Factory
    {
        NdEncryptionManager newRepositoryEncryptionManager(NdEncryptionCipherFactory cipherFactory) throws NdRepositoryException;
    }
}
