package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionDebugFilter;

/**
 NdServiceSessionDebugFilterFactory is used to create <code>ServiceSessionDebugFilter</code> 
 Java class instances.  The Java type of the 
 default <code>Service Session Debug Filter</code> is 
 <code>com.quarilix.server.deploy.NdDefaultServiceSessionDebugFilter</code>.
 */

public class NdServiceSessionDebugFilterFactory extends NdFactory
{

  /**
   * Both id arrays start null and are replaced wholesale by the array setters. The indexed
   * accessors neither create nor grow them. They throw NullPointerException before an array is
   * set, and ArrayIndexOutOfBoundsException outside its bounds.
   */
  private String[] debugClientContextIds;
  private String[] debugEntryPointIds;



  /**
   * Build NdServiceSessionDebugFilterFactory with Java class name of the default Service Session Debug Filter.
   */
  public NdServiceSessionDebugFilterFactory()
  {
    // Null selects the default filter class in the two-argument constructor.
    this(null);
  }



  /**
   * Build NdServiceSessionDebugFilterFactory with a Java class name.
   @param aServiceSessionDebugFilterClass Java class name of implementation of Service Session Debug Filter.
   */
  public NdServiceSessionDebugFilterFactory(String aServiceSessionDebugFilterClass)
  {
    this(aServiceSessionDebugFilterClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionDebugFilterFactory with a Java class name.
   @param aServiceSessionDebugFilterClass Java class name of implementation of Service Session Debug Filter.
   @param aArguments Arguments to supply to the Service Session Debug Filter.
   */
  public NdServiceSessionDebugFilterFactory(String aServiceSessionDebugFilterClass,Object[] aArguments)
  {
    super((aServiceSessionDebugFilterClass != null) ? aServiceSessionDebugFilterClass : "com.quarilix.server.deploy.NdDefaultServiceSessionDebugFilter",aArguments);
  }



  /**
   * Get array of client context (client security principal name, etc) ids to be debugged.
   @return Array of client context ids used to filter which service requests are monitored for debugging purposes.  
   */
  public String[] getDebugClientContextId()
  {
    // Returns the stored array itself, not a copy, so writes into it change this factory's debug
    // ids.
    return debugClientContextIds;
  }



  /**
   * Set an array of client context (client security principal name, etc) ids to be debugged.
   @param aDebugClientContextIds List of client context ids used to filter which service requests are monitored for debugging purposes. 
   */
  public void setDebugClientContextId(String[] aDebugClientContextIds)
  {
    debugClientContextIds = aDebugClientContextIds;
  }




  /**
   * Get a client context id from the array of client context ids to be debugged.
   @param aClientContextIdIndex Position of the client context id to obtain
   @return The client context id at the given position.
   */
  public String getDebugClientContextId(int aClientContextIdIndex)
  {
    return debugClientContextIds[aClientContextIdIndex];
  }




  /**
   * Set a client context id in the array of client context ids to be debugged.
   @param aNdxClientContextDebugFilter Position to set the debug filter in the array of client context ids
   @param aClientContextDebugFilter String to set in the array of client context ids to debug.
   */
  public void setDebugClientContextId(int aNdxClientContextDebugFilter,String aClientContextDebugFilter)
  {
    debugClientContextIds[aNdxClientContextDebugFilter] = aClientContextDebugFilter;
  }




  /**
   * Get the array of Entry Point Ids to be debugged.
   @return Array of Entry Point Ids used to filter which service requests are monitored for debugging purposes.  
   */
  public String[] getDebugEntryPointId()
  {
    // As with the client context ids, the stored array itself is returned.
    return debugEntryPointIds;
  }


  /**
   * Set the array of Entry Point Ids to be debugged.
   @param aDebugEntryPointIds A list of Entry Point Ids used to filter which service requests are monitored for debugging purposes.  
   */
  public void setDebugEntryPointId(String[] aDebugEntryPointIds)
  {
    debugEntryPointIds = aDebugEntryPointIds;
  }


  /**
   * Get an Entry Point Id from the array of Entry Point Ids to be debugged.
   @param anEntryPointIdIndex Position of the entry point to obtain 
   @return String for the given Entry Point Id filter.
   */
  public String getDebugEntryPointId(int anEntryPointIdIndex)
  {
    return debugEntryPointIds[anEntryPointIdIndex];
  }




  /**
   * Set an Entry Point Id in the array of Entry Point Ids to be debugged.
   @param aNdxEntryPointDebugFilter Position in the array to set the given entry point debug filter.
   @param aEntryPointDebugFilter String for the entry point filter to be debugged.
   */
  public void setDebugEntryPointId(int aNdxEntryPointDebugFilter,String aEntryPointDebugFilter)
  {
    debugEntryPointIds[aNdxEntryPointDebugFilter] = aEntryPointDebugFilter;
  }






  /**
   * Create new instance of the <code>ServiceSessionDebugFilter</code>
   @param aServer Server that is using the <code>ServiceSessionDebugFilter</code>
   @param aService Service that is using the <code>ServiceSessionDebugFilter</code>
   @return Instance of the <code>ServiceSessionDebugFilter</code> class
   */
  public synchronized NdServiceSessionDebugFilter newServiceSessionDebugFilter(NdServer aServer,
                                                                               NdService aService
                                                                              )
  {
    // Synchronized because the stored argument array is replaced for the duration of creation.
    // Without the lock, concurrent calls could build filters from another call's arguments or
    // restore the wrong array.
    Object[] originalMethodArgs = getJavaMethodArg();
    // Three slots go in front: server, service and this factory. Configured arguments [a] become
    // [server, service, factory, a]. Passing the factory gives the filter access to the id arrays
    // set here.
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 3];
    realMethodArgs[0] = aServer;
    realMethodArgs[1] = aService;
    realMethodArgs[2] = this;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,3,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceSessionDebugFilter = null;

    try
    {
      serviceSessionDebugFilter = (NdServiceSessionDebugFilter)newInstance();
    }

    finally
    {
      // Restores the configured arguments even when creation throws, so the next call does not
      // prepend onto an already extended array.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceSessionDebugFilter)serviceSessionDebugFilter;
  }



} // NdServiceSessionDebugFilterFactory
