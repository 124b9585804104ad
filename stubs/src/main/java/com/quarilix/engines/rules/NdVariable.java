/* Stand-in for the rule engine (not rebuilt here): a project variable (the stand-in's project format declares none). */
package com.quarilix.engines.rules;

public abstract class NdVariable extends NdNamedItem
{
    protected NdVariable(String name) { super(name, null); }
}
