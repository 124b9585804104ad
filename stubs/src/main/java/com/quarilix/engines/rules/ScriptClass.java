/* Stand-in for the rule engine (not rebuilt here): a class as a script sees it. */
package com.quarilix.engines.rules;

public interface ScriptClass
{
}
