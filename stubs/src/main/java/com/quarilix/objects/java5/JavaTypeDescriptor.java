/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java5;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java.NdExternalJavaType;

/** Descriptor of a plain Java type; also used as a deployment type named in generated code. */
public class JavaTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalJavaType {
    private final Class javaClass;

    public JavaTypeDescriptor(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }

    /** The source-code name, e.g. "java.lang.String[]". */
    public String getJavaTypeName() {
        return javaClass.getTypeName();
    }

    /** The source-code name without the given package when the type is directly in it ("String" for java.lang). */
    public String getShortJavaTypeName(String packageName) {
        String name = getJavaTypeName();
        String prefix = packageName + ".";
        boolean inPackage = name.startsWith(prefix) && name.indexOf('.', prefix.length()) < 0;
        return inPackage ? name.substring(prefix.length()) : name;
    }

    public boolean equals(Object o) {
        return o instanceof JavaTypeDescriptor && ((JavaTypeDescriptor) o).javaClass == javaClass;
    }

    public int hashCode() {
        return javaClass.hashCode();
    }

    public String toString() {
        return getJavaTypeName();
    }
}
