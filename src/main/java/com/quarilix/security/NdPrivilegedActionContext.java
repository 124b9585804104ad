package com.quarilix.security;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * Runs actions with the privileges of a captured access control context.
 */
public class NdPrivilegedActionContext
{
    public NdPrivilegedActionContext(AccessControlContext context)
    {
        this.context = context;
    }

    /**
     * @throws Exception the checked exception thrown by the action, as it was thrown
     */
    public Object doPrivileged(NdPrivilegedExceptionAction action) throws Exception
    {
        try {
            return AccessController.doPrivileged(action, context);
        }
        catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    private final AccessControlContext context;
}
