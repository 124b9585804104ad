/* Stand-in for the rule engine (not rebuilt here): marks the other build's compiled-agent streams. */
package com.quarilix.engines.rules;

public interface WjHBxqK
{
}
