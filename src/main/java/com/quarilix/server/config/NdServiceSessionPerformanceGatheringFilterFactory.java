package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;

/**
 NdServiceSessionPerformanceGatheringFilterFactory is used to create <code>ServiceSessionPerformanceGatheringFilter</code> 
 Java class instances.  The Java type of the 
 default <code>Service Session Performance Gathering Filter</code> is 
 <code>com.quarilix.server.deploy.NdDefaultServiceSessionPerformanceGatheringFilter</code>.
 */

public class NdServiceSessionPerformanceGatheringFilterFactory extends NdFactory
{

  /**
   * Both arrays start null and change only through the setters below. The indexed accessors
   * neither create nor grow them. They throw NullPointerException before an array is set, and
   * ArrayIndexOutOfBoundsException for an index outside it.
   */
  private String[] performanceGatheringClientContextIds;
  private String[] performanceGatheringEntryPointIds;



  /**
   * Build NdServiceSessionPerformanceGatheringFilterFactory with Java class name of the default Service Session Performance Gathering Filter.
   */
  public NdServiceSessionPerformanceGatheringFilterFactory()
  {
    // Null makes the two-argument constructor use the default performance gathering filter class.
    this(null);
  }



  /**
   * Build NdServiceSessionPerformanceGatheringFilterFactory with a Java class name.
   @param aServiceSessionPerformanceGatheringFilterClass Java class name of implementation of Service Session Performance Gathering Filter.
   */
  public NdServiceSessionPerformanceGatheringFilterFactory(String aServiceSessionPerformanceGatheringFilterClass)
  {
    this(aServiceSessionPerformanceGatheringFilterClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionPerformanceGatheringFilterFactory with a Java class name.
   @param aServiceSessionPerformanceGatheringFilterClass Java class name of implementation of Service Session Performance Gathering Filter.
   @param aArguments Arguments to supply to the Service Session Performance Gathering Filter.
   */
  public NdServiceSessionPerformanceGatheringFilterFactory(String aServiceSessionPerformanceGatheringFilterClass,Object[] aArguments)
  {
    super((aServiceSessionPerformanceGatheringFilterClass != null) ? aServiceSessionPerformanceGatheringFilterClass : "com.quarilix.server.deploy.NdDefaultServiceSessionPerformanceGatheringFilter",
          aArguments
         );
  }



  /**
   * Get the array of client context (client security principal name, etc) ids for performance gathering.
   @return Array of client context ids used to filter which service requests are monitored for performance monitoring purposes.  
   */
  public String[] getPerformanceGatheringClientContextId()
  {
    // Returns the stored array itself, not a copy, so writing into it changes this factory's
    // filter ids.
    return performanceGatheringClientContextIds;
  }



  /**
   * Set an array of client context (client security principal name, etc) ids for performance gathering.
   @param aPerformanceGatheringClientContextIds List of client context ids used to filter which service requests are monitored for performance monitoring purposes.  
   */
  public void setPerformanceGatheringClientContextId(String[] aPerformanceGatheringClientContextIds)
  {
    performanceGatheringClientContextIds = aPerformanceGatheringClientContextIds;
  }




  /**
   * Get a client context id from the array of client context ids for performance gathering.
   @param aNdxClientContextFilter Position of the client context id to obtain
   @return The client context id at the given position.
   */
  public String getPerformanceGatheringClientContextId(int aNdxClientContextFilter)
  {
    return performanceGatheringClientContextIds[aNdxClientContextFilter];
  }




  /**
   * Set a client context id in the array of client context ids for performance gathering.
   @param aNdxClientContextFilter Position to set the filter in the array of client context ids
   @param aPerformanceGatheringClientContextId The client context id to set.
   */
  public void setPerformanceGatheringClientContextId(int aNdxClientContextFilter,String aPerformanceGatheringClientContextId)
  {
    // Replaces one element only; to change the number of ids, set a new array.
    performanceGatheringClientContextIds[aNdxClientContextFilter] = aPerformanceGatheringClientContextId;
  }




  /**
   * Get an array of Entry Point Ids for performance gathering.
   @return Get an array of Entry Point Ids for performance gathering   
   */
  public String[] getPerformanceGatheringEntryPointId()
  {
    // As with the client context ids, the stored array itself is returned.
    return performanceGatheringEntryPointIds;
  }


  /**
   * Set an array of Entry Point Ids for performance gathering.
   @param aPerformanceGatheringEntryPointIds An array of Entry Point Ids for performance gathering.
   */
  public void setPerformanceGatheringEntryPointId(String[] aPerformanceGatheringEntryPointIds)
  {
    performanceGatheringEntryPointIds = aPerformanceGatheringEntryPointIds;
  }


  /**
   * Get an Entry Point Id from the array of Entry Point Ids for performance gathering.
   @param aNdxEntryPointFilter Position of the entry point to obtain 
   @return String for the given Entry Point Id filter.
   */
  public String getPerformanceGatheringEntryPointId(int aNdxEntryPointFilter)
  {
    return performanceGatheringEntryPointIds[aNdxEntryPointFilter];
  }




  /**
   * Set an Entry Point Id in the array of Entry Point Ids for performance gathering.
   @param aNdxEntryPointFilter Position in the array to set the given entry point filter.
   @param aEntryPointFilter String for the entry point filter.
   */
  public void setPerformanceGatheringEntryPointId(int aNdxEntryPointFilter,String aEntryPointFilter)
  {
    performanceGatheringEntryPointIds[aNdxEntryPointFilter] = aEntryPointFilter;
  }






  /**
   * Create new instance of the <code>ServiceSessionPerformanceGatheringFilter</code>
   @param aServiceAgentDispenser Service agent dispenser that is using the <code>ServiceSessionPerformanceGatheringFilter</code>
   @param aServiceConfig Configuration of the service that is using the <code>ServiceSessionPerformanceGatheringFilter</code>
   @return Instance of the <code>ServiceSessionPerformanceGatheringFilter</code> class
   */
  public synchronized NdServiceSessionPerformanceGatheringFilter newServiceSessionPerformanceGatheringFilter(NdServiceAgentDispenser aServiceAgentDispenser,
                                                                                                             NdServiceConfig aServiceConfig
                                                                                                            )
  {
    // Synchronized because the factory's argument array is replaced for the duration of creation.
    // Without the lock, concurrent calls could create filters from each other's arguments or
    // restore the wrong array.
    Object[] originalMethodArgs = getJavaMethodArg();
    // Three slots go in front: dispenser, service config and this factory. Configured arguments
    // [a, b] become [dispenser, config, factory, a, b], length 2 + 3 = 5. Passing the factory
    // gives the filter access to the id arrays set here.
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 3];
    realMethodArgs[0] = aServiceAgentDispenser;
    realMethodArgs[1] = aServiceConfig;
    realMethodArgs[2] = this;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,3,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceSessionPerformanceGatheringFilter = null;

    try
    {
      // Fails with ClassCastException if the configured class does not implement
      // NdServiceSessionPerformanceGatheringFilter.
      serviceSessionPerformanceGatheringFilter = (NdServiceSessionPerformanceGatheringFilter)newInstance();
    }

    finally
    {
      // Runs even if creation throws, so the configured arguments are never left extended.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionPerformanceGatheringFilter)serviceSessionPerformanceGatheringFilter;
  }



} // NdServiceSessionPerformanceGatheringFilterFactory
