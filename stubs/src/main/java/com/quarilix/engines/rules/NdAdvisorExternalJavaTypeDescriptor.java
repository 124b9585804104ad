/* Stand-in for the rule engine (not rebuilt here): descriptor of a Java class used as a type. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java.NdExternalJavaType;

/**
 * Wraps a Java class as a type; equality needs identical descriptor and Java classes.
 */
public class NdAdvisorExternalJavaTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalJavaType
{
    public static final NdAdvisorExternalJavaTypeDescriptor DESC_OBJECT = createInstance(Object.class);

    private final Class<?> javaClass;

    protected NdAdvisorExternalJavaTypeDescriptor(Class<?> javaClass) { this.javaClass = javaClass; }

    public static NdAdvisorExternalJavaTypeDescriptor createInstance(Class<?> javaClass)
    {
        return new NdAdvisorExternalJavaTypeDescriptor(javaClass);
    }

    @Override
    public Class getJavaClass() { return javaClass; }

    @Override
    public boolean equals(Object o)
    {
        return o != null && o.getClass() == getClass() && ((NdAdvisorExternalJavaTypeDescriptor) o).javaClass == javaClass;
    }

    @Override
    public int hashCode() { return javaClass.hashCode(); }

    @Override
    public String toString() { return javaClass.getName(); }
}
