/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.io.Serializable;

public class ProductScope implements ScopeDescriptor, Serializable {
    private final String name;

    public ProductScope(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
