package com.quarilix.security;

import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * Runs actions with the privileges of the calling code only (see
 * {@link AccessController#doPrivileged(java.security.PrivilegedExceptionAction)}).
 */
public class NdAccessController
{
    /**
     * @throws Exception the checked exception thrown by the action, as it was thrown
     */
    public static Object doPrivileged(NdPrivilegedExceptionAction action) throws Exception
    {
        try {
            return AccessController.doPrivileged(action);
        }
        catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }
}
