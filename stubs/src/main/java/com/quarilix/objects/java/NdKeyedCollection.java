/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Hashtable;

/** A collection of values by key, backed by a Hashtable. */
public class NdKeyedCollection extends NdCollection {
    private final NdExternalTypeDescriptor keyType;
    private final Hashtable elements;

    public NdKeyedCollection(NdExternalTypeDescriptor elementType, NdExternalTypeDescriptor keyType,
            Hashtable elements) {
        super(elementType);
        this.keyType = keyType;
        this.elements = elements;
    }

    public NdExternalTypeDescriptor getKeyType() {
        return keyType;
    }

    public Hashtable getElements() {
        return elements;
    }
}
