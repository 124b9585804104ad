/* Stand-in for the rule engine (not rebuilt here): writes compiled agents in the tagged form. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdSerializationException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Each object is a tag (-1 null, -2 a Java-serialized object, subclasses add their own) followed by its data;
 * SerializationReader reads it back.
 */
public class TaggedObjectWriter
{
    private final ObjectOutputStream out;

    public TaggedObjectWriter(OutputStream os) throws IOException, NdSerializationException { out = new ObjectOutputStream(os); }

    /** Writes a tag that introduces object (the object is passed for subclasses that track what they wrote). */
    protected void putTag(int tag, Object object) throws IOException { out.writeInt(tag); }

    protected void putJavaSerializable(Object object) throws IOException { out.writeObject(object); }

    protected void putString(String s) throws IOException { out.writeObject(s); }

    protected void putBoolVal(boolean b) throws IOException { out.writeBoolean(b); }

    /** Writes one object: null as tag -1, anything else as tag -2 and its Java serialization. */
    public void putJavaObject(Object object) throws IOException, NdSerializationException
    {
        if (object == null)
            putTag(-1, null);
        else {
            putTag(-2, object);
            putJavaSerializable(object);
        }
    }

    /** Writes a top-level object and flushes. */
    public void saveObject(Object object) throws IOException, NdSerializationException
    {
        putJavaObject(object);
        out.flush();
    }
}
