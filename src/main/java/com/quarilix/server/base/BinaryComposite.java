package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Two-child node whose children may themselves be BinaryComposite nodes, so one object can stand
 * for a whole tree of elements.
 */
public abstract class BinaryComposite {

    protected BinaryComposite(Object cat1, Object cat2) {
        first = cat1;
        second = cat2;
    }

    abstract Object combine(Object obj, Object obj1);

    /**
     * A null side yields the other side unchanged, so combine is only ever called with two
     * non-null operands.
     */
    protected Object join(Object cat0, Object cat1) {
        if(cat0 == null)
            return cat1;
        if(cat1 == null)
            return cat0;
        else
            return combine(cat0, cat1);
    }

    /**
     * Matching is by identity (==), not equals. Returns null when obj is the target itself or is
     * null; a non-composite leaf that does not match is returned as is.
     */
    protected static Object removeFrom(Object obj, Object obj1) {
        if(obj == obj1 || obj == null)
            return null;
        if(obj instanceof BinaryComposite)
            return ((BinaryComposite)obj).remove(obj1);
        else
            return obj;
    }

    protected Object remove(Object obj) {
        if(obj == first)
            return second;
        if(obj == second)
            return first;
        Object obj1 = removeFrom(first, obj);
        Object obj2 = removeFrom(second, obj);
        // If neither subtree changed, this node is returned, so no new node is built.
        if(obj1 == first && obj2 == second)
            return this;
        else
            return join(obj1, obj2);
    }

    /**
     * Flattens the tree depth-first, first before second, writing the tag s before each
     * Serializable leaf. Null and non-serializable leaves are skipped.
     */
    protected void writeChildren(ObjectOutputStream objectoutputstream, String s)
        throws IOException
    {
        if(first instanceof BinaryComposite)
            ((BinaryComposite)first).writeChildren(objectoutputstream, s);
        else
        if(first instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, s);
            NdDotNETLib.writeObjectHelper(objectoutputstream, first);
        }
        if(second instanceof BinaryComposite)
            ((BinaryComposite)second).writeChildren(objectoutputstream, s);
        else
        if(second instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, s);
            NdDotNETLib.writeObjectHelper(objectoutputstream, second);
        }
    }

    protected static void writeElement(ObjectOutputStream objectoutputstream, String s, Object obj)
        throws IOException
    {
        if(obj == null)
            return;
        if(obj instanceof BinaryComposite)
            ((BinaryComposite)obj).writeChildren(objectoutputstream, s);
        else
        if(obj instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, s);
            NdDotNETLib.writeObjectHelper(objectoutputstream, obj);
        }
    }

    protected Object first;
    protected Object second;
}
