package com.quarilix.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream that does not offer mark and reset, for readers that must not rely on them.
 */
public class NdNonMarkBufferedInputStream extends BufferedInputStream {

    public NdNonMarkBufferedInputStream(InputStream in) {
        super(in);
    }

    public boolean markSupported() {
        return false;
    }
}
