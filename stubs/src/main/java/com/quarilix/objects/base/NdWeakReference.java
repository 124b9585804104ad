/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.lang.ref.WeakReference;

/** A weakly held value; getValue gives it, or null once collected. */
public class NdWeakReference {
    private final WeakReference reference;

    NdWeakReference(Object value) {
        reference = new WeakReference(value);
    }

    public Object getValue() {
        return reference.get();
    }
}
