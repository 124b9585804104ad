package com.quarilix.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decrypts passwords stored as "{enc}" followed by the Base64 text of their encrypted UTF-8 bytes
 * (the prefix may be left out).
 */
public class NdPasswordDecryptor {

    public static final String ENCRYPTED_PREFIX = "{enc}";

    public static String decrypt(NdEncryptionCipher cipher, String encryptedPassword) throws NdEncryptionCipherException {
        byte[] encrypted;
        try {
            String text = encryptedPassword.startsWith(ENCRYPTED_PREFIX)
                ? encryptedPassword.substring(ENCRYPTED_PREFIX.length()) : encryptedPassword;
            encrypted = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new NdEncryptionCipherException(encryptedPassword, e);
        }
        return new String(cipher.decrypt(encrypted), StandardCharsets.UTF_8);
    }
}
