/* Stand-in for the DMP hosting platform's user (com.fico.dmp.context.DMPUserPrincipal): the request's authenticated user. */
package com.fico.dmp.context;

import javax.servlet.http.HttpServletRequest;

/** The container's user of the request; a DMP would add e-mail and organization, unknown here. */
public class DMPUserPrincipal
{
    private final HttpServletRequest request;

    DMPUserPrincipal(HttpServletRequest request)
    {
        this.request = request;
    }

    public String getUserId()
    {
        return request.getUserPrincipal().getName();
    }

    public String getName()
    {
        return request.getUserPrincipal().getName();
    }

    public String getEmail()
    {
        return null;
    }

    public String getOrganizationId()
    {
        return null;
    }

    /** The bearer token the request carried, if any. */
    public String getAccessToken()
    {
        String auth = request.getHeader("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    public boolean isUserInRole(String role)
    {
        return request.isUserInRole(role);
    }
}
