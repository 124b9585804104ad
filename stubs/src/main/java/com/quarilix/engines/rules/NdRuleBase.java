/* Stand-in for the rule engine (not rebuilt here): a rule base: the named items (classes, functions, rule sets ...) of a project. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdRuleBase implements Serializable
{
    private final NdNamedItem[] items;

    NdRuleBase(NdNamedItem[] items) { this.items = items; }

    /** The items of the rule base. */
    public NdNamedItem[] getNamedItems() { return items.clone(); }
}
