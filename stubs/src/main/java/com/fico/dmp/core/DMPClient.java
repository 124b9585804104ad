/* Stand-in for the DMP hosting platform's client (com.fico.dmp.core.DMPClient): no OAuth2 server here. */
package com.fico.dmp.core;

import com.fico.dmp.context.DMPContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

public class DMPClient
{
    /** A client-credentials token, from the same (absent) OAuth2 server as the component's. */
    public AccessToken access_token() throws Oauth2ClientException
    {
        return new AccessToken(DMPContext.getContext().getSecurityContext().getClientAccessToken());
    }

    public static class AccessToken
    {
        private final String token;

        AccessToken(String token)
        {
            this.token = token;
        }

        public String getAccess_token()
        {
            return token;
        }
    }
}
