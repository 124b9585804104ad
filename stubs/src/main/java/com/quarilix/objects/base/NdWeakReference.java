/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.lang.ref.WeakReference;

/** A weakly held value (names kept from the build its callers come from); WjHBmNW gives it or null once collected. */
public class NdWeakReference {
    private final WeakReference reference;

    NdWeakReference(Object value) {
        reference = new WeakReference(value);
    }

    public Object WjHBmNW() {
        return reference.get();
    }
}
