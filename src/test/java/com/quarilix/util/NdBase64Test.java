/*
 * Round-trips bytes through NdBase64's chunked encoding and decodes a sub-range of chunks.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdBase64Test {

    @Test
    void chunksRoundTrip() {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        String[] chunks = NdBase64.encode(data);
        // 1000 bytes encode to 4 * ceil(1000 / 3) = 1336 characters, split into 76-character
        // chunks: 18 chunks, the last one 44 characters long.
        assertEquals((1336 + 75) / 76, chunks.length);
        assertEquals(76, chunks[0].length());
        assertArrayEquals(data, NdBase64.decode(chunks, 0, chunks.length));
    }

    @Test
    void decodesAPartOfTheChunks() {
        String[] chunks = {"ignored", "aGVs", "bG8="};
        // The arguments are a start index and a count: from index 1, two chunks are decoded and
        // "ignored" is skipped.
        assertEquals("hello", new String(NdBase64.decode(chunks, 1, 2)));
    }
}
