/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.lang.ref.SoftReference;

/** A cached value the garbage collector may drop under memory pressure; getValue is then null. */
public class CachedValue {
    private final SoftReference reference;

    CachedValue(Object value) {
        reference = new SoftReference(value);
    }

    public Object getValue() {
        return reference.get();
    }
}
