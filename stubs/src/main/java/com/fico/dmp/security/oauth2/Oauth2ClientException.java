/* Stand-in for outside code that is not served by any registry. */
package com.fico.dmp.security.oauth2;

public class Oauth2ClientException extends Exception
{
}
