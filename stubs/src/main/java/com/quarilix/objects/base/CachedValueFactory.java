/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

public class CachedValueFactory {
    private static final CachedValueFactory INSTANCE = new CachedValueFactory();

    public static CachedValueFactory getInstance() {
        return INSTANCE;
    }

    public CachedValue createValue(Object value) {
        return new CachedValue(value);
    }
}
