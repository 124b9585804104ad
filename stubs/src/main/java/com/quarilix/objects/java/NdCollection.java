/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;

/** A collection value of the engine. */
public abstract class NdCollection implements Serializable {
    /**
     * The collection class a rule-language type signature stands for: "fixed array of X" an
     * NdIndexedCollection, "array of X" an NdModifiableIndexedCollection, "association of X" an
     * NdKeyedCollection; null for a signature that names no collection.
     */
    public static Class getCollectionClassForSignature(String signature) {
        String s = signature == null ? "" : signature.trim().toLowerCase();
        if (s.startsWith("fixed array of ")) {
            return NdIndexedCollection.class;
        } else if (s.startsWith("array of ")) {
            return NdModifiableIndexedCollection.class;
        } else if (s.startsWith("association of ")) {
            return NdKeyedCollection.class;
        }
        return null;
    }
}
