/* Stand-in for the rule engine (not rebuilt here): creates the server support object of a script context. */
package com.quarilix.engines.rules;

public interface WjHUNpN
{
    WjHUMDH WjHUNoM(NdScriptContext context);
}
