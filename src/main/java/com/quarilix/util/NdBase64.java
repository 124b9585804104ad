package com.quarilix.util;

import java.util.Base64;

/**
 * Base64 in chunks of {@value #CHUNK_LENGTH} characters, so that long data can be written as a
 * list of short string literals and read back.
 */
public class NdBase64 {

    static final int CHUNK_LENGTH = 76;

    /** Encodes data into chunks of at most CHUNK_LENGTH characters; empty data gives no chunk. */
    public static String[] encode(byte[] data) {
        String text = Base64.getEncoder().encodeToString(data);
        String[] chunks = new String[(text.length() + CHUNK_LENGTH - 1) / CHUNK_LENGTH];
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = text.substring(i * CHUNK_LENGTH, Math.min(text.length(), (i + 1) * CHUNK_LENGTH));
        }
        return chunks;
    }

    /** Decodes count chunks starting at offset, as if they were one text. */
    public static byte[] decode(String[] chunks, int offset, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            text.append(chunks[i]);
        }
        return Base64.getDecoder().decode(text.toString());
    }
}
