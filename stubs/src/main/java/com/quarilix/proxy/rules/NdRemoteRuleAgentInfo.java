/* Stand-in for the rule engine's remote debugging proxies (not rebuilt here): what a rule agent tells the debugger about itself. */
package com.quarilix.proxy.rules;

public class NdRemoteRuleAgentInfo implements java.io.Serializable
{
    private final String agentId;
    private final String serviceDescription;
    private final Object agentChecksum;
    private final int propertyMappingLevel;
    private final int collectionIndexesMappingLevel;
    private final String clientContextId;

    public NdRemoteRuleAgentInfo(String agentId, String serviceDescription, Object agentChecksum, int propertyMappingLevel,
        int collectionIndexesMappingLevel, String clientContextId)
    {
        this.agentId = agentId;
        this.serviceDescription = serviceDescription;
        this.agentChecksum = agentChecksum;
        this.propertyMappingLevel = propertyMappingLevel;
        this.collectionIndexesMappingLevel = collectionIndexesMappingLevel;
        this.clientContextId = clientContextId;
    }

    public String toString()
    {
        return "agent " + agentId + " of " + serviceDescription + " (checksum " + agentChecksum + ", mapping levels " + propertyMappingLevel + "/"
            + collectionIndexesMappingLevel + ", client context " + clientContextId + ")";
    }
}
