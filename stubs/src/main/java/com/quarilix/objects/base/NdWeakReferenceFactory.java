/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Creates NdWeakReference objects: WjHBmzV is the shared factory, WjHBmxT wraps a value. */
public class NdWeakReferenceFactory {
    private static final NdWeakReferenceFactory INSTANCE = new NdWeakReferenceFactory();

    public static NdWeakReferenceFactory WjHBmzV() {
        return INSTANCE;
    }

    public NdWeakReference WjHBmxT(Object value) {
        return new NdWeakReference(value);
    }
}
