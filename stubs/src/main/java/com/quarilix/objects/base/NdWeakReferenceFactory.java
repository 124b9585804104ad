/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Creates NdWeakReference objects: getInstance is the shared factory, createReference wraps a value. */
public class NdWeakReferenceFactory {
    private static final NdWeakReferenceFactory INSTANCE = new NdWeakReferenceFactory();

    public static NdWeakReferenceFactory getInstance() {
        return INSTANCE;
    }

    public NdWeakReference createReference(Object value) {
        return new NdWeakReference(value);
    }
}
