/*
 * Server-side RMI skeleton that turns an incoming call into a call on an
 * NdDeploymentManagerRmiServerManager. dispatch first checks the caller's interface hash, then
 * uses the operation number to pick one of four branches. Each branch reads its arguments from the
 * call's input stream, releases that stream, invokes the target and writes any result to the
 * result stream. Operation numbers are positions in the operations array, so that array must list
 * methods in the same order as the stub's array.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class NdDeploymentManagerRmiServerManager_Skel
  implements Skeleton
{
  /**
   * Positions 0 to 3 here are the operation numbers dispatch switches on; reordering entries
   * without changing the switch and the stub's array would route calls to the wrong method.
   */
  private static final Operation[] operations = { new Operation("void addRemoteServer(java.lang.String)"), new Operation("java.lang.String getRemoteServerManagerName()"), new Operation("com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(java.lang.String, com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo)"), new Operation("void removeRemoteServer(java.lang.String)") };
  /**
   * dispatch compares against the same literal rather than reading this field, so the field and
   * that literal must change together.
   */
  private static final long interfaceHash = 5520873651403634785L;
  
  public Operation[] getOperations()
  {
    try
    {
      // Returns a copy so callers cannot replace entries in the shared static array.
      return (Operation[])operations.clone();
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  public void dispatch(Remote paramRemote, RemoteCall paramRemoteCall, int paramInt, long paramLong)
    throws Exception
  {
    // A different hash means caller and server disagree on the interface's method set, so the call
    // is refused before any argument is read.
    if (paramLong != 5520873651403634785L) {
      throw new SkeletonMismatchException(NdStrings.SiPpOoE("InterfaceHashMismatch"));
    }
    // The cast fails with ClassCastException if the exported object is not an
    // NdDeploymentManagerRmiServerManager.
    NdDeploymentManagerRmiServerManager localNdDeploymentManagerRmiServerManager = (NdDeploymentManagerRmiServerManager)paramRemote;
    switch (paramInt)
    {
    case 0: 
      String addName;
      try
      {
        ObjectInput localObjectInput = paramRemoteCall.getInputStream();
        addName = (String)localObjectInput.readObject();
      }
      catch (IOException localIOException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localIOException);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localClassNotFoundException);
      }
      finally
      {
        // The input stream is released in finally, before the target runs, whether or not the
        // argument could be read.
        paramRemoteCall.releaseInputStream();
      }
      // Exceptions thrown by addRemoteServer itself propagate out of dispatch unchanged; only
      // stream failures are wrapped here.
      localNdDeploymentManagerRmiServerManager.addRemoteServer(addName);
      try
      {
        // For a void method the result stream is opened with true to report a normal return, but
        // nothing is written to it.
        paramRemoteCall.getResultStream(true);
        return;
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingReturn"), localIOException);
      }
    case 1: 
      // getRemoteServerManagerName takes no arguments, so the input stream is released without
      // reading anything.
      paramRemoteCall.releaseInputStream();
      String managerName = localNdDeploymentManagerRmiServerManager.getRemoteServerManagerName();
      try
      {
        ObjectOutput localObjectOutput = paramRemoteCall.getResultStream(true);
        localObjectOutput.writeObject(managerName);
        return;
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingReturn"), localIOException);
      }
    case 2: 
      String obtainName;
      NdDeploymentManagerServiceInfo localNdDeploymentManagerServiceInfo;
      try
      {
        ObjectInput localObjectInput = paramRemoteCall.getInputStream();
        obtainName = (String)localObjectInput.readObject();
        // Arguments are read in the order the stub writes them: server id first, then service
        // info.
        localNdDeploymentManagerServiceInfo = (NdDeploymentManagerServiceInfo)localObjectInput.readObject();
      }
      catch (IOException localIOException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localIOException);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localClassNotFoundException);
      }
      finally
      {
        paramRemoteCall.releaseInputStream();
      }
      NdDeploymentManagerServiceProjectLoaderInfo localNdDeploymentManagerServiceProjectLoaderInfo = localNdDeploymentManagerRmiServerManager.obtainRemoteServiceProjectLoaderInfo(obtainName, localNdDeploymentManagerServiceInfo);
      try
      {
        ObjectOutput localObjectOutput = paramRemoteCall.getResultStream(true);
        localObjectOutput.writeObject(localNdDeploymentManagerServiceProjectLoaderInfo);
        return;
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingReturn"), localIOException);
      }
    case 3: 
      String removeName;
      try
      {
        ObjectInput localObjectInput = paramRemoteCall.getInputStream();
        removeName = (String)localObjectInput.readObject();
      }
      catch (IOException localIOException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localIOException);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingArguments"), localClassNotFoundException);
      }
      finally
      {
        paramRemoteCall.releaseInputStream();
      }
      localNdDeploymentManagerRmiServerManager.removeRemoteServer(removeName);
      try
      {
        paramRemoteCall.getResultStream(true);
        return;
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingReturn"), localIOException);
      }
    default: 
      // Any operation number outside 0 to 3, such as 4, ends here without touching the target.
      throw new UnmarshalException(NdStrings.SiPpOoE("InvalidMethodNumber"));
    }
  }
  
  // Throws any throwable without the compiler requiring it to be declared.
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
