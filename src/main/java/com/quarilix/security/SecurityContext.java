package com.quarilix.security;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * The security context of the code that obtained it, for running actions later with its
 * privileges.
 */
public class SecurityContext
{
    SecurityContext(AccessControlContext context)
    {
        this.context = context;
    }

    /**
     * @throws Exception the checked exception thrown by the action, as it was thrown
     */
    public Object runPrivileged(NdPrivilegedExceptionAction action) throws Exception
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
