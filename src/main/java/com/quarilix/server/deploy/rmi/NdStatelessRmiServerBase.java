package com.quarilix.server.deploy.rmi;

import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The <code>NdStatelessRmiServerBase</code> class is the base implementation of the
 * <code>NdStatelessRmiServer</code> interface.
 * </p>
 *
 * <p>
 * This implementation forwards all calls to the embedded <code>NdStatelessServer</code> object.
 * </p>
 */
public class NdStatelessRmiServerBase extends UnicastRemoteObject
  implements NdStatelessRmiServer
{
  // instance variables

  private NdStatelessServer  server;  // Wrapped local stateless server

  /**
   * <p>
   * Constructor.
   *
   * @param serverContextName The name passed to the local server factory.
   *
   * @exception RemoteException Thrown on a networking error.
   * </p>
   */
  public NdStatelessRmiServerBase(String serverContextName)
  throws RemoteException
  {
    try
    {
      // Only NdLocalServerException is wrapped. A factory result that is not an NdStatelessServer
      // raises ClassCastException unwrapped.
      server = (NdStatelessServer)NdLocalServer.createServer(serverContextName);
    }
    catch (NdLocalServerException e)
    {
      throw new RemoteException(NdStrings.getString("FailedToCreateRmiServer"), e);
    }
  }

  /**
   * <p>
   * This method invokes a service without a client context ID.
   * </p>
   *
   * @param serviceName         The service name.
   * @param serviceContextName  The service context name.
   * @param inputs              The service inputs.
   *
   * @return The service outputs.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object invokeService(String serviceName, String serviceContextName,
      Object[] inputs)
  throws RemoteException
  {
    // Passes a null client context ID.
    return invokeService(serviceName, null, serviceContextName, inputs);
  }

  /**
   * <p>
   * This method invokes a service, additionally allowing the caller to specify a client context ID.
   * </p>
   *
   * @param serviceName         The service name.
   * @param clientContextId     The client context ID.
   * @param serviceContextName  The service context name.
   * @param inputs              The service inputs.
   *
   * @return The service outputs.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public
  Object invokeService(String serviceName, String clientContextId,
      String serviceContextName, Object[] inputs)
  throws RemoteException
  {
    Object  answer = null;

    try
    {
      answer =
        server.invokeService(serviceName, clientContextId, serviceContextName, inputs);
    }
    catch (Exception e)
    {
      // The message shows all three names, any of which may be null when a shorter overload was
      // used.
      throw new RemoteException(NdStrings.formatTriple("FailedInvokingService", serviceName, clientContextId, serviceContextName), e);
    }

    return answer;
  }

  /**
   * <p>
   * This method invokes a service with a null service context name.
   * </p>
   *
   * @param serviceName The service name.
   * @param inputs      The input arguments.
   *
   * @return The service results.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object invokeService(String serviceName, Object[] inputs)
  throws RemoteException
  {
    // Resolves to the three-argument overload, so invokeService("s", in) ends as
    // invokeService("s", null, null, in), with no client context and no service context name.
    return invokeService(serviceName, null, inputs);
  }

  /**
   * <p>
   * Resets a service.
   * </p>
   *
   * @param serviceName The service name.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void resetService(String serviceName)
  throws RemoteException
  {
    try
    {
      server.resetService(serviceName);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToResetRmiService", serviceName), e);
    }
  }

  /**
   * <p>
   * Shuts the server down.
   * </p>
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void shutdown()
  throws RemoteException
  {
    try
    {
      server.shutdown();
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.getString("FailedToShutdownRmiServer"), e);
    }
  }

  // Protected methods

  protected NdStatelessServer  getServer()
  {
    // Gives subclasses the wrapped server directly, without the RemoteException wrapping applied
    // above.
    return server;
  }
}
