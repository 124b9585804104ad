package com.quarilix.security;

import java.security.AccessControlContext;

/**
 * The security context of the code that obtained it, for running actions later with its
 * privileges.
 */
public class SecurityContext extends NdPrivilegedActionContext
{
    SecurityContext(AccessControlContext context)
    {
        super(context);
    }

    public Object runPrivileged(NdPrivilegedExceptionAction action) throws Exception
    {
        return doPrivileged(action);
    }
}
