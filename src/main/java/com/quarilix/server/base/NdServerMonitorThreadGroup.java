/*
 * Thread group for a server's monitor threads, named by a localized pattern around the server's
 * "host:configuration" string. Only the single-argument constructor makes it daemon, so such a
 * group is destroyed once it empties.
 */
package com.quarilix.server.base;

public class NdServerMonitorThreadGroup
  extends NdServerThreadGroupBase
    {

    private static String buildGroupName(NdServerId serverId)
      {
      return NdStrings.formatOne("ServerMonitorThreadGroup", 
        serverId.getIdentifierString());
      }
  

    public NdServerMonitorThreadGroup(NdServerId serverId)
      {
      super(buildGroupName(serverId), serverId);
    
      setDaemon(true);
      }


    public NdServerMonitorThreadGroup(ThreadGroup parent, 
      NdServerId serverId)
        {
        super(parent, buildGroupName(serverId), serverId);
        }


    }
