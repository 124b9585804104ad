/*
 * Groups a server's identifier with its per-service statistics and its active threads, all as
 * handed to the constructor. Both arrays are kept and returned as the same references, so a change
 * made by the creator or any reader shows through to every holder.
 */
package com.quarilix.server.base;

/**
  Represents a set of server statistics.
  
*/
public class NdServerStatistics
    {                              
    private NdServerId serverId;
    
    private Thread [] activeThreads;
    
    private NdServiceStatistics [] serviceStatistics;
  
  
  public NdServerStatistics(NdServerId serverId, 
    NdServiceStatistics [] serviceStatistics, Thread [] activeThreads)
    {
    this.serverId = serverId;
    this.serviceStatistics = serviceStatistics;
    this.activeThreads = activeThreads;
    }
  
  
  public NdServerId getServerId()
    {
    return serverId;
    }
  

  public NdServiceStatistics [] getServiceStatistics()
    {
    return serviceStatistics;
    }

  public Thread [] getActiveThreads()
    {
    return activeThreads;
    }          
  }
