/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.proxy.rules;

public class NdRemoteRuleAgentInfo
{
}
