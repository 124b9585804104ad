/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

/** A collection read by index; its elements live in a native collection (a Vector, or an NdJavaArrayCollection). */
public class NdIndexedCollection extends NdCollection {
    private final Object nativeCollection;

    /** The element type is not kept: nothing reads it back. */
    public NdIndexedCollection(NdExternalTypeDescriptor elementType, Object nativeCollection) {
        this.nativeCollection = nativeCollection;
    }

    public Object getNativeCollection() {
        return nativeCollection;
    }

    /**
     * The Java class a Java array holds elements of the given type as: the Java class of a Java
     * type, NdCollection for a collection type, Object otherwise.
     */
    public static Class getArrayElementJavaType(NdExternalTypeDescriptor elementType) {
        if (elementType instanceof NdExternalCollectionTypeDescriptor) {
            return NdCollection.class;
        } else if (elementType instanceof NdExternalJavaType) {
            return ((NdExternalJavaType) elementType).getJavaClass();
        }
        return Object.class;
    }
}
