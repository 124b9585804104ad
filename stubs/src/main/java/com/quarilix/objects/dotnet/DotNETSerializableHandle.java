/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import java.io.Serializable;

/** Holds a value so that it is serialized with its holder. */
public class DotNETSerializableHandle implements Serializable {
    private final Object value;

    public DotNETSerializableHandle(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
