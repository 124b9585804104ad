/*
 * Thread group for a service's agent dispenser, created as a child of the given service thread
 * group and named from that group's service identifier.
 */
package com.quarilix.server.base;

public class NdServiceAgentDispenserThreadGroup extends NdServiceThreadGroupBase
  {

  private static String buildGroupName(NdServiceId serviceId)
    {
    return NdStrings.formatOne("DispenserThreadGroup", 
      serviceId.getIdentifierString());
    }
  

  public NdServiceAgentDispenserThreadGroup(NdServiceThreadGroup p)
    {
    super(p, buildGroupName(p.getServiceId()));
    }


  }
