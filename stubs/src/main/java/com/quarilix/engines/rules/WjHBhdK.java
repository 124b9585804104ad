/* Stand-in for the rule engine (not rebuilt here): the object output of the other build's compiled-agent writers. */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * A Java object stream behind the ObjectOutput interface, whose replaceObject hook subclasses override.
 */
public class WjHBhdK implements ObjectOutput
{
    private final class Stream extends ObjectOutputStream
    {
        Stream(OutputStream out) throws IOException { super(out); }

        void replace(boolean enable) { enableReplaceObject(enable); }

        @Override
        protected Object replaceObject(Object obj) throws IOException { return WjHBhdK.this.replaceObject(obj); }
    }

    private final Stream out;

    public WjHBhdK(OutputStream out) throws IOException { this.out = new Stream(out); }

    /** Turns calling replaceObject for each object written on or off. */
    protected void enableReplaceObject(boolean enable) { out.replace(enable); }

    protected Object replaceObject(Object obj) throws IOException { return obj; }

    @Override public void writeObject(Object obj) throws IOException { out.writeObject(obj); }
    @Override public void write(int b) throws IOException { out.write(b); }
    @Override public void write(byte[] b) throws IOException { out.write(b); }
    @Override public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
    @Override public void writeBoolean(boolean v) throws IOException { out.writeBoolean(v); }
    @Override public void writeByte(int v) throws IOException { out.writeByte(v); }
    @Override public void writeShort(int v) throws IOException { out.writeShort(v); }
    @Override public void writeChar(int v) throws IOException { out.writeChar(v); }
    @Override public void writeInt(int v) throws IOException { out.writeInt(v); }
    @Override public void writeLong(long v) throws IOException { out.writeLong(v); }
    @Override public void writeFloat(float v) throws IOException { out.writeFloat(v); }
    @Override public void writeDouble(double v) throws IOException { out.writeDouble(v); }
    @Override public void writeBytes(String s) throws IOException { out.writeBytes(s); }
    @Override public void writeChars(String s) throws IOException { out.writeChars(s); }
    @Override public void writeUTF(String s) throws IOException { out.writeUTF(s); }
    @Override public void flush() throws IOException { out.flush(); }
    @Override public void close() throws IOException { out.close(); }
}
