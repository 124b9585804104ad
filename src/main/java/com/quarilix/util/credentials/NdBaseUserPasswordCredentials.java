package com.quarilix.util.credentials;

import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.util.crypto.NdPasswordDecryptor;

/**
 * A user name and password. With an encryption manager set, the stored password is encrypted and
 * {@link #getPassword()} decrypts it.
 */
public class NdBaseUserPasswordCredentials {

    private final String userName;
    private final String password;
    private NdEncryptionManager encryptionManager;

    public NdBaseUserPasswordCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() throws NdEncryptionCipherException {
        return (encryptionManager == null) ? password : NdPasswordDecryptor.decrypt(encryptionManager.getEncryptionCipher(), password);
    }

    public void setEncryptionManager(NdEncryptionManager encryptionManager) {
        this.encryptionManager = encryptionManager;
    }
}
