package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServicePrintListener;

/**
 NdServiceSessionMonitorFactory is used to create <code>Service Session Monitor</code> 
 Java class instances.  The Java type of the 
 default <code>Service Session Monitor</code> is 
 <code>com.quarilix.server.deploy.rmi.NdRmiServiceSessionMonitorBase</code>. 
 */

public class NdServiceSessionMonitorFactory extends NdFactory
{

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = -795016682060504148L;

  /**
   * Replaced wholesale by the array setter. The indexed accessors neither create nor grow it. They
   * throw NullPointerException until an array is set, and ArrayIndexOutOfBoundsException outside
   * its bounds.
   */
  private String[] clientContextIds;



  /**
   * Build NdServiceSessionMonitorFactory with Java class name of "com.quarilix.server.deploy.rmi.NdRmiServiceSessionMonitorBase".
   */
  public NdServiceSessionMonitorFactory()
  {
    // Null makes the two-argument constructor fall back to the RMI base session monitor class.
    this(null);
  }



  /**
   * Build NdServiceSessionMonitorFactory with a Java class name, or the default Service Session Monitor if it is null.
   An empty set of arguments is used when creating instances.
   @param aServiceSessionMonitorClass Java class name of implementation of Service Session Monitor.
   */
  public NdServiceSessionMonitorFactory(String aServiceSessionMonitorClass)
  {
    this(aServiceSessionMonitorClass,new Object[] {});
  }



  /**
   * Build NdServiceSessionMonitorFactory with a Java class name, or the default Service Session Monitor if it is null.
   A specified set of arguments is used when creating instances.
   @param aServiceSessionMonitorClass Java class name of implementation of Service Session Monitor.
   @param aArguments Arguments to supply to the Service Session Monitor instances when they are created.
   */
  public NdServiceSessionMonitorFactory(String aServiceSessionMonitorClass,Object[] aArguments)
  {
    super((aServiceSessionMonitorClass != null) ? aServiceSessionMonitorClass : "com.quarilix.server.deploy.rmi.NdRmiServiceSessionMonitorBase",aArguments);
  }



  /**
   * Get a Client Context Id in this Service Session Monitor Factory's Client Context Id array.
   @param aNdxClientContextId Index of value to get in Client Context Ids array.
   @return Client Context Id at the specified position in this factory's Client Context Id array.
   */
  public String getClientContextId(int aNdxClientContextId)
  {
    return clientContextIds[aNdxClientContextId];
  }



  /**
   * Set a Client Context Id in this Service Session Monitor Factory's Client Context Id array.
   @param aNdxClientContextId Index of value to set in Client Context Id array.
   @param aClientContextId Client Context Id to set at the specified position in this factory's Client Context Id array.
   */
  public void setClientContextId(int aNdxClientContextId,String aClientContextId)
  {
    clientContextIds[aNdxClientContextId] = aClientContextId;
  }



  /**
   * Get the Client Context Ids of this factory.
   @return Array of Client Context Ids.
   */
  public String[] getClientContextId()
  {
    // Returns the stored array itself, not a copy, so writes into it change this factory's ids.
    return clientContextIds;
  }



  /**
   * Set the Client Context Ids of this factory.
   @param aClientContextIds string array containing the Client Context Ids
   */
  public void setClientContextId(String[] aClientContextIds)
  {
    clientContextIds = aClientContextIds;
  }



  /**
   * Create new instance of the <code>Service Session Monitor</code>.
   @param aServer <code>Server</code> that will be monitored by the <code>Service Session Monitor</code> instance.
   @param aService <code>Service</code> that will be monitored by the <code>Service Session Monitor</code> instance.
   @return Instance of the <code>Service Session Monitor</code> class.
   */
  public synchronized NdServicePrintListener newServiceSessionMonitor(NdServer aServer,NdService aService)
  {
    // The server and service are placed in front of the configured arguments only while the
    // instance is created. For example, [a, b] becomes [server, service, a, b].
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 2];

    realMethodArgs[0] = aServer;
    realMethodArgs[1] = aService;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,2,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceSessionMonitor = null;

    try
    {
      // Fails with ClassCastException if the configured class does not implement
      // NdServicePrintListener.
      serviceSessionMonitor = (NdServicePrintListener)newInstance();
    }

    finally
    {
      // Restores the configured array even if creation throws, so later calls do not prepend onto
      // an already extended array.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServicePrintListener)serviceSessionMonitor;
  }



} // NdServiceSessionMonitorFactory
