/* Stand-in for the rule engine (not rebuilt here): the default built-ins of a script context. */
package com.quarilix.engines.rules;

public class NdDefBuiltIns extends NdCommonBuiltIns
{
    protected NdDefBuiltIns(NdScriptContext scriptContext) { super(scriptContext); }
}
