package com.quarilix.security;

import java.security.AccessController;

public class SecurityContextSupport
{
    /**
     * @return the security context of the calling code.
     */
    public static SecurityContext currentSecurityContext()
    {
        return new SecurityContext(AccessController.getContext());
    }
}
