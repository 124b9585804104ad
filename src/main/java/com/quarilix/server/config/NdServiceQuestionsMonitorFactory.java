package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceQuestionsListener;

/**
 * NdServiceQuestionsMonitorFactory is used to create <code>Service Questions Monitor</code>
 Java class instances.  The Java type of the default <code>Service Questions Monitor</code> is 
 <code>com.quarilix.server.deploy.rmi.NdRmiServiceQuestionsMonitorBase</code>.
 */

public class NdServiceQuestionsMonitorFactory extends NdFactory
{

  /** Kept from before the create methods were synchronized, so stored configurations still load. */
  private static final long serialVersionUID = 4834123042559914218L;

  /**
   * Set and read only through the accessors below. Nothing here creates it, so the indexed
   * accessors throw NullPointerException until an array is set. An index outside the array throws
   * ArrayIndexOutOfBoundsException, and the array never grows.
   */
  private String[] clientContextIds;



  /**
   * Build NdServiceQuestionsMonitorFactory with Java class name of "com.quarilix.server.deploy.rmi.NdRmiServiceQuestionsMonitorBase".
   */
  public NdServiceQuestionsMonitorFactory()
  {
    // A null class name makes the two-argument constructor fall back to the RMI base monitor
    // class.
    this(null);
  }



  /**
   * Build NdServiceQuestionsMonitorFactory with a Java class name, or the default Service Questions Monitor if it is null.
   An empty set of arguments is used when creating instances.
   @param aServiceQuestionsMonitorClass Java class name of implementation of Service Questions Monitor.
   */
  public NdServiceQuestionsMonitorFactory(String aServiceQuestionsMonitorClass)
  {
    this(aServiceQuestionsMonitorClass,new Object[] {});
  }



  /**
   * Build NdServiceQuestionsMonitorFactory with a Java class name, or the default Service Questions Monitor if it is null.
   A specified set of arguments is used when creating instances.
   @param aServiceQuestionsMonitorClass Java class name of implementation of Service Questions Monitor.
   @param aArguments Arguments to supply to the Service Questions Monitor instances when they are created.
   */
  public NdServiceQuestionsMonitorFactory(String aServiceQuestionsMonitorClass,Object[] aArguments)
  {
    super((aServiceQuestionsMonitorClass != null) ? aServiceQuestionsMonitorClass : "com.quarilix.server.deploy.rmi.NdRmiServiceQuestionsMonitorBase",aArguments);
  }



  /**
   * Get a Client Context Id in this Service Questions Monitor Factory's Client Context Id array.
   @param aNdxColumnHeader Index of value to get in Client Context Ids array.
   @return Client Context Id at the specified position in this factory's Client Context Id array.
   */
  public String getClientContextId(int aNdxColumnHeader)
  {
    return clientContextIds[aNdxColumnHeader];
  }



  /**
   * Set a Client Context Id in this Service Questions Monitor Factory's Client Context Id array.
   @param aNdxColumnHeader Index of value to set in Client Context Id array.
   @param aClientContextId Client Context Id to set at the specified position in this factory's Client Context Id array.
   */
  public void setClientContextId(int aNdxColumnHeader,String aClientContextId)
  {
    clientContextIds[aNdxColumnHeader] = aClientContextId;
  }



  /**
   * Get the Client Context Ids of this factory.
   @return Array of Client Context Ids
   */
  public String[] getClientContextId()
  {
    // Hands out the stored array itself, not a copy, so writes into it change this factory's ids.
    return clientContextIds;
  }



  /**
   * Set the array of Client Context Ids of this factory.
   @param aClientContextIds Client Context Ids to set
   */
  public void setClientContextId(String[] aClientContextIds)
  {
    clientContextIds = aClientContextIds;
  }



  /**
   * Create a new instance of the <code>Service Questions Monitor</code>.
   @param aServer <code>Server</code> that will be monitored by the <code>Service Questions Monitor</code> instance.
   @param aService <code>Service</code> that will be monitored by the <code>Service Questions Monitor</code> instance.
   @return Instance of the <code>Service Questions Monitor</code> class.
   */
  public synchronized NdServiceQuestionsListener newServiceQuestionsMonitor(NdServer aServer,NdService aService)
  {
    // The configured arguments are swapped for a longer array with the server and service in
    // front. For example, [a, b] becomes [server, service, a, b].
    Object[] originalMethodArgs = getJavaMethodArg();
    Object[] realMethodArgs = new Object[originalMethodArgs.length + 2];

    realMethodArgs[0] = aServer;
    realMethodArgs[1] = aService;
    System.arraycopy(originalMethodArgs,0,realMethodArgs,2,originalMethodArgs.length);
    setJavaMethodArg(realMethodArgs);

    Object serviceQuestionsMonitor = null;

    try
    {
      // The cast fails with ClassCastException if the configured class does not implement
      // NdServiceQuestionsListener.
      serviceQuestionsMonitor = (NdServiceQuestionsListener)newInstance();
    }

    finally
    {
      // Runs even if creation throws, so later calls start from the configured arguments rather
      // than an already extended array.
      setJavaMethodArg(originalMethodArgs);
    }

    return (NdServiceQuestionsListener)serviceQuestionsMonitor;
  }



} // NdServiceQuestionsMonitorFactory
