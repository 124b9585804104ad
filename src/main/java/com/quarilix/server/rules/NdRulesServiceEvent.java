/*
 * Service event that also carries a project serial number, fixed at construction and exposed
 * read-only next to the service id, event id and agent kept by the base event.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceId;

public class NdRulesServiceEvent
extends NdServiceEvent
{
    private int projectSerNo;

    public NdRulesServiceEvent(NdServiceId serviceId, int id, NdServiceAgent serviceAgent, int projectSerNo)
    {
        super(serviceId, id, serviceAgent);
        this.projectSerNo = projectSerNo;
    }

    public int getProjectSerNo()
    {
        return projectSerNo;
    }
}
