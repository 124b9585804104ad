/* Stand-in for the rule engine (not rebuilt here): an item of a rule project that has a name. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public abstract class NdNamedItem implements Serializable
{
    private final String name;
    private final NdNamedItem container;

    protected NdNamedItem(String name, NdNamedItem container)
    {
        this.name = name;
        this.container = container;
    }

    public String getName() { return name; }

    /** The item this one is declared in (a class for a property), or null at project level. */
    public NdNamedItem getContainer() { return container; }

    /** The item's documentation comment; the stand-in's project format keeps none. */
    public String getComment() { return null; }

    @Override
    public String toString() { return name; }
}
