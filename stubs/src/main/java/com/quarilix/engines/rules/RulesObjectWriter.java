/* Stand-in for the rule engine (not rebuilt here): marks a writer of compiled rule agents. */
package com.quarilix.engines.rules;

public interface RulesObjectWriter
{
}
