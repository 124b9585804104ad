/* Stand-in for the DMP hosting platform's security context (com.fico.dmp.context.SecurityContext): the request's user; no OAuth2 server here. */
package com.fico.dmp.context;

import com.fico.dmp.context.web.WebContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import javax.servlet.http.HttpServletRequest;

public class SecurityContext
{
    SecurityContext()
    {
    }

    /** The authenticated user of the request this thread serves, or null. */
    public DMPUserPrincipal getUserPrincipal()
    {
        HttpServletRequest request = WebContext.currentRequest();
        return request != null && request.getUserPrincipal() != null ? new DMPUserPrincipal(request) : null;
    }

    /** The component's OAuth2 client token, which only the DMP's OAuth2 server can issue. */
    public String getClientAccessToken() throws Oauth2ClientException
    {
        throw new Oauth2ClientException("No DMP OAuth2 server: no client access token");
    }

    public String getClientAccessToken(boolean forceRefresh, boolean useCache) throws Oauth2ClientException
    {
        return getClientAccessToken();
    }
}
