/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Hashtable;

/** A collection of values by key, built by value mappers; the stand-in engine reads no keyed collections, so it keeps nothing of them. */
public class NdKeyedCollection extends NdCollection {
    public NdKeyedCollection(NdExternalTypeDescriptor elementType, NdExternalTypeDescriptor keyType,
            Hashtable elements) {
    }
}
