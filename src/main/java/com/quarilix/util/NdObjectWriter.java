package com.quarilix.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the serialized form of objects that write themselves: their values, each a
 * length-prefixed Java-serialized object, then an end mark. {@link NdObjectReader} reads it back.
 */
public class NdObjectWriter {

    static final int OBJECT_MARK = 0xE1;
    static final int END_MARK = 0xE0;

    private final DataOutputStream out;

    public NdObjectWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void putObject(Object o) throws IOException, NdSerializationException {
        byte[] bytes = NdSessionStateSerializer.serialize(o);
        out.writeByte(OBJECT_MARK);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void putEnd() throws IOException {
        out.writeByte(END_MARK);
        out.flush();
    }
}
