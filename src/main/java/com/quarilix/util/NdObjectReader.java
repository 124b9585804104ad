/*
 * Reads back what NdObjectWriter writes: each object is a mark byte, a four-byte length and that
 * many Java-serialized bytes, and an end mark closes the stream.
 */
package com.quarilix.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what an {@link NdObjectWriter} wrote; reading something else than what was written next
 * is an NdSerializationException.
 */
public class NdObjectReader {

    private final DataInputStream in;

    public NdObjectReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public Object getObject() throws IOException, NdSerializationException {
        expect(NdObjectWriter.OBJECT_MARK);
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        try {
            // A class that cannot be resolved is wrapped, so callers see only IOException or
            // NdSerializationException.
            return NdSessionStateSerializer.deserialize(bytes);
        } catch (ClassNotFoundException e) {
            throw new NdSerializationException(e);
        }
    }

    public void getEnd() throws IOException, NdSerializationException {
        expect(NdObjectWriter.END_MARK);
    }

    private void expect(int mark) throws IOException, NdSerializationException {
        // At end of stream read gives -1, which equals no mark, so a truncated stream fails with
        // NdSerializationException.
        int b = in.read();
        if (b != mark) {
            throw new NdSerializationException(NdStrings.format("UnexpectedMark", mark, b));
        }
    }
}
