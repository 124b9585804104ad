/*
 * Reads a whole input stream into a buffer and hands it to the string-buffer config factory, with
 * or without server parameters.
 */
package com.quarilix.server.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NdStreamServerConfigFactory extends NdStringBufferServerConfigFactory {
    public NdStreamServerConfigFactory(InputStream inputStream, Object[] paramsOfServer) throws IOException {
        super(readBuffer(inputStream), paramsOfServer);
    }

    public NdStreamServerConfigFactory(InputStream inputStream) throws IOException {
        super(readBuffer(inputStream));
    }

    /**
     * Reads 1024-character chunks until read returns -1, appending only the count actually read; a
     * null stream yields a null buffer.
     */
    private static StringBuffer readBuffer(InputStream inputStream) throws IOException{
        StringBuffer buffer = null;
        if (inputStream != null) {
            buffer = new StringBuffer();
            // Decodes with the platform default charset, and the stream is left open.
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] chars = new char[1024];
            int readSize = reader.read(chars);
            while (readSize != -1) {
                buffer.append(chars, 0, readSize);
                readSize = reader.read(chars);
            }
        }
        return buffer;
    }
}
