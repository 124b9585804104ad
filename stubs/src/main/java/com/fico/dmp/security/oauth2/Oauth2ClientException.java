/* Stand-in for the DMP hosting platform's OAuth2 client error (com.fico.dmp.security.oauth2.Oauth2ClientException). */
package com.fico.dmp.security.oauth2;

import com.fico.dmp.core.DMPException;

public class Oauth2ClientException extends DMPException
{
    public Oauth2ClientException(String message)
    {
        super(message);
    }
}
