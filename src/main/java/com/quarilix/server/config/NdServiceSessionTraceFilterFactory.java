package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceSessionTraceFilter;

/**
 NdServiceSessionTraceFilterFactory is used to create <code>ServiceSessionTraceFilter</code> 
 Java class instances.  The Java type of the 
 default <code>Service Session Trace Filter</code> is 
 <code>com.quarilix.server.deploy.NdDefaultServiceSessionTraceFilter</code>.
 */

public class NdServiceSessionTraceFilterFactory extends NdFactory
{

  /**
   * Both arrays start null and change only through the setters. The indexed accessors neither
   * create nor grow them. They throw NullPointerException before an array is set, and
   * ArrayIndexOutOfBoundsException for an out-of-range index.
   */
  private String[] traceClientContextIds;
  private String[] traceEntryPointIds;



  /**
   * Build NdServiceSessionTraceFilterFactory with Java class name of the default Service Session Trace Filter.
   */
  public NdServiceSessionTraceFilterFactory()
  {
    // Null makes the two-argument constructor use the default trace filter class.
    this(null);
  }



  /**
   * Build NdServiceSessionTraceFilterFactory with a Java class name.
   @param aPerformanceGatheringServiceSessionTraceFilterClass Java class name of implementation of Service Session Trace Filter.
   */
  public NdServiceSessionTraceFilterFactory(String aPerformanceGatheringServiceSessionTraceFilterClass)
  {
    this(aPerformanceGatheringServiceSessionTraceFilterClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionTraceFilterFactory with a Java class name.
   @param aPerformanceGatheringServiceSessionTraceFilterClass Java class name of implementation of Service Session Trace Filter.
   @param aArguments Arguments to supply to the Service Session Trace Filter.
   */
  public NdServiceSessionTraceFilterFactory(String aPerformanceGatheringServiceSessionTraceFilterClass,Object[] aArguments)
  {
    super((aPerformanceGatheringServiceSessionTraceFilterClass != null) ? aPerformanceGatheringServiceSessionTraceFilterClass : "com.quarilix.server.deploy.NdDefaultServiceSessionTraceFilter",aArguments);
  }



  /**
   * Get the array of client context (client security principal name, etc) ids that will have trace information gathered.
   @return Array of client context ids used to filter which service requests are traced.  
   */
  public String[] getTraceClientContextId()
  {
    // Returns the stored array itself, not a copy, so writes into it change this factory's trace
    // ids.
    return traceClientContextIds;
  }



  /**
   * Set the array of client context (client security principal name, etc) ids that will have trace information gathered.
   @param aTraceClientContextIds List of client context ids used to filter which service requests are traced.  
   */
  public void setTraceClientContextId(String[] aTraceClientContextIds)
  {
    traceClientContextIds = aTraceClientContextIds;
  }




  /**
   * Get a client context id from the array of client context ids to be traced.
   @param aNdxClientContextFilter Position of the client context id to obtain
   @return The client context id at the given position.
   */
  public String getTraceClientContextId(int aNdxClientContextFilter)
  {
    return traceClientContextIds[aNdxClientContextFilter];
  }




  /**
   * Set a client context id in the array of client context ids to be traced.
   @param aNdxClientContextFilter Position to set the filter in the array of client context ids
   @param aPerformanceGatheringClientContextId The client context id to set.
   */
  public void setTraceClientContextId(int aNdxClientContextFilter,String aPerformanceGatheringClientContextId)
  {
    traceClientContextIds[aNdxClientContextFilter] = aPerformanceGatheringClientContextId;
  }




  /**
   * Get an array of Entry Point Ids that will be traced.
   @return Array of Entry Point Ids that have calls traced  
   */
  public String[] getTraceEntryPointId()
  {
    // As above, the stored entry point array is returned without copying.
    return traceEntryPointIds;
  }


  /**
   * Set the array of Entry Point Ids that will be traced during calls.
   @param aTraceEntryPointIds An array of Entry Point Ids that will be traced. 
   */
  public void setTraceEntryPointId(String[] aTraceEntryPointIds)
  {
    traceEntryPointIds = aTraceEntryPointIds;
  }


  /**
   * Get an Entry Point Id from the array of Entry Point Ids to be traced.
   @param aNdxEntryPointFilter Position of the entry point to obtain 
   @return String for the given Entry Point Id filter.
   */
  public String getTraceEntryPointId(int aNdxEntryPointFilter)
  {
    return traceEntryPointIds[aNdxEntryPointFilter];
  }




  /**
   * Set an Entry Point Id in the array of Entry Point Ids to be traced.
   @param aNdxEntryPointFilter Position in the array to set the given entry point filter.
   @param aEntryPointFilter String for the entry point filter to trace.
   */
  public void setTraceEntryPointId(int aNdxEntryPointFilter,String aEntryPointFilter)
  {
    traceEntryPointIds[aNdxEntryPointFilter] = aEntryPointFilter;
  }






  /**
   * Create new instance of the <code>ServiceSessionTraceFilter</code>
   @param aServiceAgentDispenser Service agent dispenser that needs tracing
   @param aServiceConfig Configuration of the service that uses <code>ServiceSessionTraceFilter</code>
   @return Instance of the <code>ServiceSessionTraceFilter</code> class
   */
  public synchronized NdServiceSessionTraceFilter newServiceSessionTraceFilter(NdServiceAgentDispenser aServiceAgentDispenser,
                                                                               NdServiceConfig aServiceConfig
                                                                              )
  {
    // Synchronized because the argument array is replaced while the filter is created. Without it,
    // concurrent calls could pick up each other's arguments or restore the wrong array.
    Object[] originalMethodArgs = getJavaMethodArg();
    // Dispenser, service config and this factory go in front. For example, configured [a] becomes
    // [dispenser, config, factory, a]. The factory argument gives the filter access to the trace
    // ids set here.
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 3];
    realMethodArgs[0] = aServiceAgentDispenser;
    realMethodArgs[1] = aServiceConfig;
    realMethodArgs[2] = this;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,3,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceSessionTraceFilter = null;

    try
    {
      // Fails with ClassCastException if the configured class does not implement
      // NdServiceSessionTraceFilter.
      serviceSessionTraceFilter = (NdServiceSessionTraceFilter)newInstance();
    }

    finally
    {
      // Restores the configured arguments even if creation throws, so later calls do not build on
      // an extended array.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionTraceFilter)serviceSessionTraceFilter;
  }



} // NdServiceSessionTraceFilterFactory
