/* Stand-in for the rule engine (not rebuilt here): a rule (the stand-in's project format has none). */
package com.quarilix.engines.rules;

public abstract class NdRule extends NdNamedItem
{
    protected NdRule(String name, NdNamedItem container) { super(name, container); }
}
