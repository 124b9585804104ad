package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;

/**
 * NdServiceUserDefinedEventMonitorFactory is used to create <code>ServiceUserDefinedEventMonitor</code> Java
 class instances.
 */
 
public class NdServiceUserDefinedEventMonitorFactory extends NdFactory
{

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = 4758405156995866706L;

  /**
   * Replaced wholesale by the array setter and never grown. The indexed accessors throw
   * NullPointerException until it is set, and ArrayIndexOutOfBoundsException outside its bounds.
   */
  private String[] clientContextIds;



  /**
   * Building a new NdServiceUserDefinedEventMonitorFactory.
   */
  public NdServiceUserDefinedEventMonitorFactory()
  {
    // Unlike the other monitor factories here, no default class name replaces null; null is handed
    // on to NdFactory.
    this(null);
  }



  /**
   * Building a new NdServiceUserDefinedEventMonitorFactory.
   @param aServiceUserDefinedEventMonitorClass Java class name of implementation of Service User-defined Event Monitor.
   */
  public NdServiceUserDefinedEventMonitorFactory(String aServiceUserDefinedEventMonitorClass)
  {
    this(aServiceUserDefinedEventMonitorClass,new Object[] {});
  }



  /**
   * Building a new NdServiceUserDefinedEventMonitorFactory.
   @param aServiceUserDefinedEventMonitorClass Java class name of implementation of Service User-defined Event Monitor.
   @param aArguments Arguments to supply to the Service User-defined Event Monitor instances when they are created.
   */
  public NdServiceUserDefinedEventMonitorFactory(String aServiceUserDefinedEventMonitorClass,Object[] aArguments)
  {
    // The class name reaches NdFactory exactly as given, null included.
    super(aServiceUserDefinedEventMonitorClass,aArguments);
  }



  /**
   * Get the Id of a Client Context from this Service User-defined Event Monitor Factory's Client Context list.
   @param aNdxClientContextId Index of the value to return
   @return Client Context Id at the specified position in this factory's Client Context list.
   */
  public String getClientContextId(int aNdxClientContextId)
  {
    return clientContextIds[aNdxClientContextId];
  }



  /**
   * Set a Client Context Id in this Service User-defined Event Monitor Factory's Client Context list.
   @param aNdxClientContextId Index of the value to set
   @param aClientContextId Client Context Id to set at the specified position in this factory's Client Context list.
   */
  public void setClientContextId(int aNdxClientContextId,String aClientContextId)
  {
    clientContextIds[aNdxClientContextId] = aClientContextId;
  }



  /**
   * Get the list of Client Context Ids for a Service User-defined Event Monitor.
   @return List of Client Context Ids for the Service User-defined Event Monitor
   */
  public String[] getClientContextId()
  {
    // Returns the stored array itself, not a copy, so writes into it change this factory's ids.
    return clientContextIds;
  }



  /**
   * Set the list of Client Context Ids for a Service User-defined Event Monitor.
   @param aClientContextIds List of Client Context Ids for the Service User-defined Event Monitor
   */
  public void setClientContextId(String[] aClientContextIds)
  {
    clientContextIds = aClientContextIds;
  }



  /**
   * Create a new instance of the <code>Service User-defined Event Monitor</code>.
   @param aServer <code>Server</code> that will be monitored by the <code>Service User-defined Event Monitor</code> instance.
   @param aService <code>Service</code> that will be monitored by the <code>Service User-defined Event Monitor</code> instance.
   @return Instance of the <code>Service User-defined Event Monitor</code> class.
   */
  public synchronized NdServiceUserDefinedEventListener newServiceUserDefinedEventMonitor(NdServer aServer,NdService aService)
  {
    // Server and service are prepended only while the instance is created. Configured [a, b]
    // becomes [server, service, a, b]. The finally block restores [a, b], even if creation throws.
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 2];

    realMethodArgs[0] = aServer;
    realMethodArgs[1] = aService;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,2,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceUserDefinedEventMonitor = null;

    try
    {
      // Fails with ClassCastException if the created object does not implement
      // NdServiceUserDefinedEventListener.
      serviceUserDefinedEventMonitor = (NdServiceUserDefinedEventListener)newInstance();
    }

    finally
    {
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceUserDefinedEventListener)serviceUserDefinedEventMonitor;
  }



}
// NdServiceUserDefinedEventMonitorFactory
