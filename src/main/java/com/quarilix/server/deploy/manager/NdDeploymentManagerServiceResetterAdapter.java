package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdExceptionConverter;
import com.quarilix.objects.dotnet.NdRemoteInvoker;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Class whose instances adapt remote Deployment Manager service resetters
 * to nonremote Deployment Manager service resetters.
 */
public class NdDeploymentManagerServiceResetterAdapter  implements NdDeploymentManagerServiceResetter, 
Serializable {

  /**
   * Remote resetter being adapted.
   */
  private NdDeploymentManagerServiceResetterRemote remoteResetter;

  /**
   * Exception converter for the remote Deployment Manager service resetter
   * being adapted.
   */
  private NdExceptionConverter exceptionConverter;

  
  /**
   * Constructor for this class.
   * 
   * @param resetter
   *          Remote Deployment Manager service resetter to be adapted to a nonremote 
   *          Deployment Manager service resetter.
   */
  public NdDeploymentManagerServiceResetterAdapter(NdDeploymentManagerServiceResetterRemote resetter) {
    // The exception converter is not set here; it is looked up on first use.
    remoteResetter = resetter;
  }

  /**
   * Get the exception converter associated with this type of remote Deployment Manager
   * service resetter.
   * 
   * @return The exception converter associated with this type of remote
   *         Deployment Manager service resetter.
   */
  private NdExceptionConverter getExceptionConverter() {

    //Look up the converter once and cache it
    if (exceptionConverter == null) {
      // The lookup is repeated on a later call only if it returned null the first time.
      exceptionConverter = NdDotNETLib.getExceptionConverter();
    }

    return (exceptionConverter);
  }
 
  /**
   * Get the remote Deployment Manager service resetter being adapted to a nonremote
   * Deployment Manager service resetter.
   * 
   * @return The remote Deployment Manager service resetter being adapted to a
   *         nonremote Deployment Manager service resetter.
   */
  public NdDeploymentManagerServiceResetterRemote getRemoteResetter() {
    return (remoteResetter);
  }
  
  /**
   * {@inheritDoc}
   */
  public void resetService(String serviceName) throws NdDeploymentManagerException {
    // The converter calls RemoteResetInvoker with the remote resetter as the remote object and the
    // service name as the context; any resulting failure is wrapped with the same
    // ErrorResettingServer message.
    try {

      //Invoke the remote reset through the exception converter.
      getExceptionConverter().invoke(new RemoteResetInvoker(), getRemoteResetter(), serviceName);
    }
    catch(RemoteException e) {
      throw(new NdDeploymentManagerException(NdStrings.getString("ErrorResettingServer"), e));
    }
    catch (Exception e) {
      throw(new NdDeploymentManagerException(NdStrings.getString("ErrorResettingServer"), e));
    }

  }
    
  /**
   * Class that abstracts invoking the remote resetServices method.
   */
  class RemoteResetInvoker implements NdRemoteInvoker {

    /**
     * The context must be the service name String; a RemoteException from the remote side is
     * rethrown as NdDeploymentManagerException, and null is always returned because a reset has no
     * result.
     */
    public Object invoke(Object remoteObject, Object context) throws Exception {

      try {
        ((NdDeploymentManagerServiceResetterRemote)remoteObject).resetRemoteService((String) context);
      }
      catch (RemoteException e) {
        throw new NdDeploymentManagerException(e);
      }

      return (null);
    }

  }   
}
