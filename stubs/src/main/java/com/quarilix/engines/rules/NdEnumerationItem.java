/* Stand-in for the rule engine (not rebuilt here): an item of an enumerated type (the stand-in's project format has none). */
package com.quarilix.engines.rules;

public interface NdEnumerationItem
{
    /** The id that NdRuleAgent.getItemFromAgentUniqueID resolves. */
    String getAgentUniqueID();
}
