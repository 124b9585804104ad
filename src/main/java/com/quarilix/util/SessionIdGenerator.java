package com.quarilix.util;

import java.security.SecureRandom;

/**
 * Makes random session identifiers.
 */
public class SessionIdGenerator {

    private static final SecureRandom random = new SecureRandom();
    private static final char[] DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

    /** @param owner the server the sessions belong to; the ids are random, so unique across owners too */
    public SessionIdGenerator(Object owner) {
    }

    /** A random id of length characters, letters and digits. */
    public String generate(int length) {
        char[] id = new char[length];
        for (int i = 0; i < length; i++) {
            id[i] = DIGITS[random.nextInt(DIGITS.length)];
        }
        return new String(id);
    }
}
