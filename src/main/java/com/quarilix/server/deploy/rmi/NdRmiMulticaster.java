/*
 * Base class for RMI event multicasters, which take one of two roles depending on the constructor
 * used. With an export name, export binds this object in the RMI registry so remote parties can
 * reach it. With lookup names, connect looks up each named remote object, registers it as a
 * listener through the subclass hook, and records it so that disconnect can unregister it. Each
 * constructor sets only one of exportName and lookupNames, so the methods of the other role do
 * nothing.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.system.NdConnectableAdapter;
import com.quarilix.system.NdExportableAdapter;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public abstract class NdRmiMulticaster extends UnicastRemoteObject
  implements NdExportableAdapter, NdConnectableAdapter
{
  private String exportName;
  private String[] lookupNames;
  private Vector locatedListeners;

  protected NdRmiMulticaster(String exportName)
    throws RemoteException
  {
    this.exportName = exportName;
  }

  protected NdRmiMulticaster(String[] lookupNames) throws RemoteException
  {
    this.lookupNames = lookupNames;
  }

  protected String getRmiExportName() {
    return exportName;
  }

  protected abstract void addListener(Object listener)
    throws RemoteException;

  protected abstract void removeListener(Object listener)
    throws RemoteException;

  protected abstract Object[] getListeners();

  public void export()
  {
    if (exportName != null)
      try
      {
        // rebind replaces any object already bound under this name; a failure becomes an unchecked
        // NdServerRuntimeException.
        Naming.rebind(exportName, this);
      }
      catch (Exception ex) {
        throw new NdServerRuntimeException(NdStrings.formatSingle("ExceptionRegisteringMonitor", exportName), ex);
      }
  }

  public void unexport()
  {
    if (exportName != null)
      try
      {
        Naming.unbind(exportName);
      }
      catch (Exception ex) {
        throw new NdServerRuntimeException(NdStrings.formatSingle("ExceptionUnregisteringMonitor", exportName), ex);
      }
  }

  public void connect()
  {
    // Null names are skipped. A failed lookup or registration throws at once, so names handled
    // earlier stay registered and later names are never tried. Each object is recorded before it
    // is registered, so disconnect still tries to unregister one whose registration failed.
    if (lookupNames != null)
    {
      for (int i = 0; i < lookupNames.length; i++) {
        Object locatedListener = null;

        String lookupName = lookupNames[i];

        if (lookupName != null) {
          try {
            locatedListener = Naming.lookup(lookupName);
          }
          catch (Exception ex) {
            throw new NdServerRuntimeException(NdStrings.formatSingle("ExceptionLookingUpInterface", lookupName), ex);
          }
        }

        if (locatedListener != null)
        {
          synchronized (this) {
            if (locatedListeners == null) {
              locatedListeners = new Vector();
            }
            locatedListeners.addElement(locatedListener);
          }
          try
          {
            registerLocatedListener(locatedListener);
          }
          catch (Exception ex) {
            throw new NdServerRuntimeException(NdStrings.formatSingle("ExceptionRegisteringLookedUpInterface", lookupName), ex);
          }
        }
      }
    }
  }

  protected abstract void registerLocatedListener(Object listener)
    throws RemoteException;

  public void disconnect()
  {
    // The lock is held across the remote unregister calls. If one of them fails, the exception
    // leaves the loop before removeAllElements runs, so every located listener stays recorded.
    synchronized (this) {
      if (locatedListeners != null)
      {
        for (int i = 0; i < locatedListeners.size(); i++) {
          Object locatedListener = locatedListeners.elementAt(i);
          try {
            unregisterLocatedListener(locatedListener);
          }
          catch (Exception ex) {
            throw new NdServerRuntimeException(NdStrings.formatSingle("ExceptionUnregisteringLookedUpInterface", locatedListener), ex);
          }
        }

        locatedListeners.removeAllElements();
      }
    }
  }

  protected abstract void unregisterLocatedListener(Object listener)
    throws RemoteException;
}
