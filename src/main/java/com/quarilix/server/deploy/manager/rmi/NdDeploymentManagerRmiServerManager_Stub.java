/*
 * Client-side RMI stub that makes a remote NdDeploymentManagerRmiServerManagerRemote look like a
 * local object. Each method opens a call on the RemoteRef with its operation number and the
 * interface hash, writes its arguments, invokes, reads any return value and then marks the call
 * done. Failures are sorted so that runtime and remote exceptions reach the caller as they are,
 * while any other checked exception is wrapped in UnexpectedException to stay within the declared
 * RemoteException.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NdDeploymentManagerRmiServerManager_Stub
  extends RemoteStub
  implements NdDeploymentManagerRmiServerManagerRemote, Remote
{
  /**
   * Operation numbers 0 to 3 passed to newCall are indexes into this array and must match the
   * skeleton's switch cases.
   */
  private static final Operation[] operations = { new Operation("void addRemoteServer(java.lang.String)"), new Operation("java.lang.String getRemoteServerManagerName()"), new Operation("com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(java.lang.String, com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo)"), new Operation("void removeRemoteServer(java.lang.String)") };
  /**
   * Sent with every call; the skeleton throws SkeletonMismatchException unless its own value is
   * identical.
   */
  private static final long interfaceHash = 5520873651403634785L;
  
  public NdDeploymentManagerRmiServerManager_Stub() {}
  
  /**
   * The given RemoteRef becomes the ref field that every method below uses to open and invoke
   * calls.
   */
  public NdDeploymentManagerRmiServerManager_Stub(RemoteRef paramRemoteRef)
  {
    super(paramRemoteRef);
  }
  
  public void addRemoteServer(String paramString)
    throws RemoteException
  {
    try
    {
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 0, 5520873651403634785L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException)
      {
        // A failure writing the argument becomes MarshalException, which is itself a
        // RemoteException and so passes through the catch below unchanged.
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingArguments"), localIOException);
      }
      this.ref.invoke(localRemoteCall);
      // No result is read for a void method; done ends the call once invoke has returned.
      this.ref.done(localRemoteCall);
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      // Only checked exceptions that are not RemoteException reach this branch, and they are
      // wrapped so the method's throws clause still holds.
      throw new UnexpectedException(NdStrings.SiPpOoE("UndeclaredCheckedException"), localException);
    }
  }
  
  public String getRemoteServerManagerName()
    throws RemoteException
  {
    try
    {
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 1, 5520873651403634785L);
      // No arguments are written; invoke runs the call, after which the return value can be read
      // from the input stream.
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        return (String)localObjectInput.readObject();
      }
      catch (IOException localIOException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingReturn"), localIOException);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingReturn"), localClassNotFoundException);
      }
      finally
      {
        // done runs in finally so the call is ended whether reading the result succeeds or fails.
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException(NdStrings.SiPpOoE("UndeclaredCheckedException"), localException);
    }
  }
  
  public NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(String paramString, NdDeploymentManagerServiceInfo paramNdDeploymentManagerServiceInfo)
    throws RemoteException
  {
    try
    {
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 2, 5520873651403634785L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
        // Arguments are written in the order the skeleton reads them: server id, then service
        // info.
        localObjectOutput.writeObject(paramNdDeploymentManagerServiceInfo);
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingArguments"), localIOException);
      }
      this.ref.invoke(localRemoteCall);
      try
      {
        ObjectInput localObjectInput = localRemoteCall.getInputStream();
        // The reply is deserialized into whatever NdDeploymentManagerServiceProjectLoaderInfo
        // class the server wrote; a class missing on this side becomes UnmarshalException.
        return (NdDeploymentManagerServiceProjectLoaderInfo)localObjectInput.readObject();
      }
      catch (IOException localIOException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingReturn"), localIOException);
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
        throw new UnmarshalException(NdStrings.SiPpOoE("ErrorUnmarshallingReturn"), localClassNotFoundException);
      }
      finally
      {
        this.ref.done(localRemoteCall);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException(NdStrings.SiPpOoE("UndeclaredCheckedException"), localException);
    }
  }
  
  public void removeRemoteServer(String paramString)
    throws RemoteException
  {
    try
    {
      RemoteCall localRemoteCall = this.ref.newCall(this, operations, 3, 5520873651403634785L);
      try
      {
        ObjectOutput localObjectOutput = localRemoteCall.getOutputStream();
        localObjectOutput.writeObject(paramString);
      }
      catch (IOException localIOException)
      {
        throw new MarshalException(NdStrings.SiPpOoE("ErrorMarshallingArguments"), localIOException);
      }
      // Same pattern as addRemoteServer, but under operation number 3.
      this.ref.invoke(localRemoteCall);
      this.ref.done(localRemoteCall);
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    }
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    }
    catch (Exception localException)
    {
      throw new UnexpectedException(NdStrings.SiPpOoE("UndeclaredCheckedException"), localException);
    }
  }
}
