/* Stand-in for the rule engine (not rebuilt here): reads the tagged form written by TaggedObjectWriter; classes resolve through a class loading context. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

public class SerializationReader
{
    private final NdRulesObjectInputStream in;
    private Object constructInfo;

    public SerializationReader(InputStream is, NdClassLoadingContext classLoadingContext) throws IOException, NdSerializationException
    {
        in = new NdRulesObjectInputStream(is, classLoadingContext);
    }

    public Object getConstructInfo() { return constructInfo; }

    public void setConstructInfo(Object info) { constructInfo = info; }

    protected int getTag() throws IOException { return in.readInt(); }

    /** Reads a tag: true if it is the expected one, false for the null tag -1; any other tag means a corrupted stream. */
    protected boolean checkTag(int expected) throws IOException
    {
        int tag = getTag();
        if (tag == -1)
            return false;
        if (tag != expected)
            throw corruptedException();
        return true;
    }

    protected IOException corruptedException() { return new StreamCorruptedException("unexpected tag in compiled agent"); }

    protected Object getJavaSerializable() throws IOException, NdSerializationException
    {
        try {
            return in.readObject();
        }
        catch (ClassNotFoundException e) {
            throw new NdSerializationException(e);
        }
    }

    protected String getString() throws IOException, NdSerializationException { return (String) getJavaSerializable(); }

    protected boolean getBoolVal() throws IOException { return in.readBoolean(); }

    /** Reads the object that tag introduces: -1 null, -2 a Java-serialized object. */
    protected Object getJavaObject(int tag) throws IOException, NdSerializationException
    {
        if (tag == -1)
            return null;
        if (tag == -2)
            return getJavaSerializable();
        throw corruptedException();
    }

    /** Reads one top-level object. */
    public Object loadObject() throws IOException, NdSerializationException { return getJavaObject(getTag()); }
}
