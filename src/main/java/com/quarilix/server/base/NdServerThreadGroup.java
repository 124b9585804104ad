/*
 * Top thread group for a server, named by a localized pattern around the server's
 * "host:configuration" string.
 */
package com.quarilix.server.base;

public class NdServerThreadGroup 
  extends NdServerThreadGroupBase
  {

  private NdServerMonitorThreadGroup serverMonitorThreadGroup;

  private static String buildGroupName(NdServerId serverId)
    {
    return NdStrings.formatOne("ServerThreadGroup", 
      serverId.getIdentifierString());
    
    }
  

  public NdServerThreadGroup(NdServerId serverId)
    {
    super(buildGroupName(serverId), serverId);
    
    // Only this constructor creates the monitor group, as a daemon sibling under the creating
    // thread's group rather than a child of this one; after the parent-taking constructor,
    // getServerMonitorThreadGroup returns null.
    serverMonitorThreadGroup = new NdServerMonitorThreadGroup(serverId);
    }


  public NdServerThreadGroup(ThreadGroup parent, NdServerId serverId)
    {
    super(parent, buildGroupName(serverId), serverId);
    }


  public NdServerMonitorThreadGroup getServerMonitorThreadGroup()
    {
    return serverMonitorThreadGroup;
    }

  }
