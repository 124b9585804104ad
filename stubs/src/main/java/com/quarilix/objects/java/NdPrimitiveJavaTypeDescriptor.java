/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

/** Descriptor of a primitive engine type (integer, real, string ...) carried by a Java class. */
public class NdPrimitiveJavaTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalJavaType {
    private final Class javaClass;

    protected NdPrimitiveJavaTypeDescriptor(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NdPrimitiveJavaTypeDescriptor) o).javaClass == javaClass;
    }

    public int hashCode() {
        return javaClass.hashCode();
    }

    public String toString() {
        return javaClass.getName();
    }
}
