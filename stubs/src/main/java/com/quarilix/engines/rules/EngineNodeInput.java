/* Stand-in for the rule engine (not rebuilt here): marks a stream that reads compiled rule agents. */
package com.quarilix.engines.rules;

public interface EngineNodeInput
{
}
