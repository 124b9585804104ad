/* Stand-in for the rule engine (not rebuilt here): a property of a project class. */
package com.quarilix.engines.rules;

public class NdProperty extends NdNamedItem
{
    private final NdType type;

    NdProperty(String name, NdType type, NdClass declaringClass)
    {
        super(name, declaringClass);
        this.type = type;
    }

    public NdType getType() { return type; }

    public NdClass getDeclaringClass() { return (NdClass) getContainer(); }
}
