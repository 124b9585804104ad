/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Vector;

/** An indexed collection that can grow and shrink, backed by a Vector. */
public class NdModifiableIndexedCollection extends NdIndexedCollection {
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType, Vector elements) {
        super(elementType, elements);
    }
}
