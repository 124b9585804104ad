/* Stand-in for the DMP hosting platform's WSDL utility error (com.fico.dmp.context.web.wsdl.WsdlUtilException). */
package com.fico.dmp.context.web.wsdl;

public class WsdlUtilException extends Exception
{
    public WsdlUtilException(String message)
    {
        super(message);
    }
}
