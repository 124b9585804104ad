/* Stand-in for the rule engine (not rebuilt here): a parameter of a functional item. */
package com.quarilix.engines.rules;

public class NdParameter extends NdNamedItem
{
    private final NdType type;

    NdParameter(String name, NdType type, NdFunctionalItem owner)
    {
        super(name, owner);
        this.type = type;
    }

    public NdType getType() { return type; }
}
