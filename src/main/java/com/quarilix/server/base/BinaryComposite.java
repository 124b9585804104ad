/*
 * Holds a binary tree of arbitrary objects, where inner nodes are BinaryComposite instances and
 * any other object is a leaf. Subclasses supply combine to build a new inner node from two
 * children. join uses combine but collapses a null side, and remove rebuilds only the nodes along
 * a changed path. writeElement and writeChildren flatten a tree into an ObjectOutputStream as
 * tag/value pairs.
 */
package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class BinaryComposite {

    /**
     * Children are stored as given; either may be null or itself a composite.
     */
    protected BinaryComposite(Object firstChild, Object secondChild) {
        first = firstChild;
        second = secondChild;
    }

    abstract Object combine(Object firstChild, Object secondChild);

    /**
     * A null side collapses the node: join(null, b) gives b, join(a, null) gives a, and join(null,
     * null) gives null, so combine only ever receives two non-null children.
     */
    protected Object join(Object firstChild, Object secondChild) {
        if(firstChild == null)
            return secondChild;
        if(secondChild == null)
            return firstChild;
        else
            return combine(firstChild, secondChild);
    }

    /**
     * Matching is by identity (==), not equals. Returns null when node is the target itself or is
     * null; a non-composite leaf that does not match is returned as is.
     */
    protected static Object removeFrom(Object node, Object target) {
        if(node == target || node == null)
            return null;
        if(node instanceof BinaryComposite)
            return ((BinaryComposite)node).remove(target);
        else
            return node;
    }

    /**
     * Returns the tree without target, compared by identity. A direct child match returns the
     * sibling at once, so a second occurrence of target inside that sibling stays. Example:
     * removing B from (A, (B, C)) turns the inner node into C, then joins A with C through
     * combine.
     */
    protected Object remove(Object target) {
        if(target == first)
            return second;
        if(target == second)
            return first;
        Object newFirst = removeFrom(first, target);
        Object newSecond = removeFrom(second, target);
        // When neither side changed, the same node comes back and no new node is built.
        if(newFirst == first && newSecond == second)
            return this;
        else
            return join(newFirst, newSecond);
    }

    /**
     * Flattens the tree depth-first, first before second, writing the tag before each
     * Serializable leaf. Null and non-serializable leaves are skipped.
     */
    protected void writeChildren(ObjectOutputStream objectoutputstream, String tag)
        throws IOException
    {
        if(first instanceof BinaryComposite)
            ((BinaryComposite)first).writeChildren(objectoutputstream, tag);
        else
        if(first instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, tag);
            NdDotNETLib.writeObjectHelper(objectoutputstream, first);
        }
        if(second instanceof BinaryComposite)
            ((BinaryComposite)second).writeChildren(objectoutputstream, tag);
        else
        if(second instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, tag);
            NdDotNETLib.writeObjectHelper(objectoutputstream, second);
        }
    }

    /**
     * A null element writes nothing, and a non-serializable leaf writes nothing.
     */
    protected static void writeElement(ObjectOutputStream objectoutputstream, String tag, Object element)
        throws IOException
    {
        if(element == null)
            return;
        if(element instanceof BinaryComposite)
            ((BinaryComposite)element).writeChildren(objectoutputstream, tag);
        else
        if(element instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(objectoutputstream, tag);
            NdDotNETLib.writeObjectHelper(objectoutputstream, element);
        }
    }

    protected Object first;
    protected Object second;
}
