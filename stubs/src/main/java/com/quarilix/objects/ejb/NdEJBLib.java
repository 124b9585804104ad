/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.ejb;

import com.quarilix.objects.base.NdSupportLibraries;

import java.rmi.RemoteException;

/**
 * EJB support: system exceptions for bean code. With the EJB 1.1 API (javax.ejb.EJBException) on
 * the class path they are EJBExceptions (runtime), else RemoteExceptions as EJB 1.0 wanted.
 */
public class NdEJBLib {
    private static final boolean EJB11 = isLoadable("javax.ejb.EJBException");

    private static boolean isLoadable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isEJB11SupportEnabled() {
        return EJB11;
    }

    /** Whether the project asked for EJB support and this runtime has it. */
    public static boolean isEJBSupportEnabled(NdSupportLibraries libraries) {
        return libraries.getEJBEnabledRequest() != 0 && EJB11;
    }

    public static Exception newEJBSystemException(String message) {
        return EJB11 ? new javax.ejb.EJBException(message) : new RemoteException(message);
    }

    public static Exception newEJBSystemException(Exception cause) {
        return EJB11 ? new javax.ejb.EJBException(cause) : new RemoteException(cause.getMessage(), cause);
    }

    public static Exception newEJBSystemException(String message, Exception cause) {
        return EJB11 ? new javax.ejb.EJBException(message, cause) : new RemoteException(message, cause);
    }
}
