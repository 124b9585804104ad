/* Stand-in for the rule engine (not rebuilt here): receives the user-defined events a script raises (the stand-in's expressions raise none). */
package com.quarilix.engines.rules;

public interface NdUserDefinedEventHandler
{
}
