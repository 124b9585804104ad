/* Stand-in for the rule engine (not rebuilt here): the built-in functions a script context offers to its rules. */
package com.quarilix.engines.rules;

public class NdCommonBuiltIns
{
    /** The stand-in's expressions call no built-ins, so they need nothing from the context. */
    protected NdCommonBuiltIns(NdScriptContext scriptContext) { }
}
