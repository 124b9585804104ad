package com.quarilix.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The object stream used to serialize configurations; read back with
 * {@link NdSessionStateSerializer#deserialize}.
 */
public class NdObjectOutputStream extends ObjectOutputStream {

    public NdObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
