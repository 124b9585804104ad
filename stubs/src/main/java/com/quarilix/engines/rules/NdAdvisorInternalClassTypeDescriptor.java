/* Stand-in for the rule engine (not rebuilt here): descriptor of a class declared in a rule project, by its name. */
package com.quarilix.engines.rules;

public class NdAdvisorInternalClassTypeDescriptor extends NdAdvisorInternalTypeDescriptor
{
    private final String className;

    public NdAdvisorInternalClassTypeDescriptor(String className) { this.className = className; }

    public String getClassName() { return className; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof NdAdvisorInternalClassTypeDescriptor && ((NdAdvisorInternalClassTypeDescriptor) o).className.equals(className);
    }

    @Override
    public int hashCode() { return className.hashCode(); }

    @Override
    public String toString() { return className; }
}
