package com.quarilix.security;

public class SecurityContextProvider
{
    /**
     * @return the security context of the calling code.
     */
    public static SecurityContext getSecurityContext()
    {
        return SecurityContextSupport.currentSecurityContext();
    }
}
