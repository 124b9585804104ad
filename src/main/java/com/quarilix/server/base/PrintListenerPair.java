/*
 * Builds a binary tree of print listeners so that one NdServicePrintListener reference can stand
 * for many. combine joins two listeners into a pair node, remove rebuilds only the branches that
 * change, onServicePrintEvent walks the tree depth-first, and the write methods flatten it into an
 * object stream.
 */
package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * PrintListenerPair is a useful collector class for implementing NdServicePrintListeners.
 * <p>
 */
public class PrintListenerPair implements NdServicePrintListener
{
    private NdServicePrintListener first;
    private NdServicePrintListener second;

    /**
     * Creates an instance which chains listener-a with listener-b.
     * @param a listener-a
     * @param b listener-b
     */
    private PrintListenerPair(NdServicePrintListener a, NdServicePrintListener b) {
        first = a;
        second = b;
    }

    /**
     * A null side returns the other listener unchanged, so combine(null, x) is x itself, and two
     * nulls give null; no pair ever holds a null child.
     */
    public static NdServicePrintListener combine(NdServicePrintListener a, NdServicePrintListener b) {
        if (a == null)  return b;
        if (b == null)  return a;
        return new PrintListenerPair(a, b);
    }

    /**
     * Matching is by identity (==), not equals. A matching or null node becomes null, and a single
     * listener that does not match comes back as it is.
     */
    protected static NdServicePrintListener pruneListener(NdServicePrintListener a, NdServicePrintListener oldListener) {
        if (a == oldListener || a==null)
            return null;
        if (a instanceof PrintListenerPair)
            return ((PrintListenerPair) a).removeListener(oldListener);
        else
            return a;
    }

    /**
     * Removes the old listener from the listener-list.
     */
    public static NdServicePrintListener remove(NdServicePrintListener l, NdServicePrintListener oldl) {
        return pruneListener(l, oldl);
    }

    /**
     * Removes the old listener from the listener-list.
     */
    private NdServicePrintListener removeListener(NdServicePrintListener oldListener) {
        // When a direct child matches, only that child is dropped and the other side is returned
        // untouched, so one call removes one direct occurrence.
        if (oldListener == first)
            return second;
        else if (oldListener == second) {
            return first;
        }
        else {
            NdServicePrintListener a2 = pruneListener(first, oldListener);
            NdServicePrintListener b2 = pruneListener(second, oldListener);
            // Returning this when nothing matched avoids a new allocation and lets callers see by
            // identity that the tree is unchanged.
            if (a2 == first && b2 == second) {
                return this; // special case - no modification needed
            }
            else
                return combine(a2, b2);
        }
    }

    @Override
    public void onServicePrintEvent(NdServicePrintEvent e) {
        // first runs fully, including any nested pairs, before second; neither is null, because
        // only combine builds pairs.
        first.onServicePrintEvent(e);
        second.onServicePrintEvent(e);
    }

    /**
    * Writes listeners to the given output stream
    */
    protected void writeListeners(ObjectOutputStream s, String prefix) throws IOException {
        // Each Serializable leaf is written as two objects, the prefix and then the listener;
        // pair(pair(A,B),C) writes prefix,A,prefix,B,prefix,C. Leaves that are not Serializable
        // are skipped.
        if (first instanceof PrintListenerPair) {
            PrintListenerPair a = (PrintListenerPair) first;
            a.writeListeners(s, prefix);
        } else if (first instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prefix);
            NdDotNETLib.writeObjectHelper(s, first);
        }
        if (second instanceof PrintListenerPair) {
            PrintListenerPair b = (PrintListenerPair) second;
            b.writeListeners(s, prefix);
        } else if (second instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prefix);
            NdDotNETLib.writeObjectHelper(s, second);
        }
    }

    /**
    * Writes a list of print listeners to the output stream s.
    */
    protected static void writeListener(ObjectOutputStream s, String prefix, NdServicePrintListener l) throws IOException {
        // An empty chain writes nothing at all, not even the prefix.
        if (l == null) {
            return;
        } else if (l instanceof PrintListenerPair) {
            PrintListenerPair b = (PrintListenerPair) l;
            b.writeListeners(s, prefix);
        } else if (l instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(s, prefix);
            NdDotNETLib.writeObjectHelper(s, l);
        }
    }
}
