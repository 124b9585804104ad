/*
 * Server exception tied to one service, whose id is checked with advAssert and kept for callers.
 * getMessage puts the service's localized description first and then the message held by the
 * superclass.
 */
package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
  An exception type that is thrown by the server but caused by a
  specific service.
*/
public class NdServiceException
    extends NdServerException
{
    private NdServiceId serviceId;

    /**
     * Every constructor calls this after its super call, so the service id is set before the
     * exception is returned.
     */
    private void setServiceId(NdServiceId serviceId)
    {
        NdBaseObject.advAssert(serviceId != null);
        this.serviceId = serviceId;
    }

    public NdServiceException(NdServiceId serviceId)
    {
        setServiceId(serviceId);
    }

    public NdServiceException(NdServiceId serviceId, String cause)
    {
        super(cause);
        setServiceId(serviceId);
    }

    public NdServiceException(NdServiceId serviceId, Throwable sourceThrowable)
    {
        super(sourceThrowable);
        setServiceId(serviceId);
    }

    public NdServiceException(NdServiceId serviceId, String cause, Throwable sourceThrowable)
    {
        super(cause, sourceThrowable);
        setServiceId(serviceId);
    }

    public String getMessage()
    {
        // For example, a cause of "timeout" gives the description, a newline, then "timeout"; a
        // null or empty superclass message gives the description alone.
        StringBuffer sb = new StringBuffer(serviceId.getDescription());
        String s = super.getMessage();
        if (s != null && s.length() > 0)
        {
            sb.append("\n");
            sb.append(s);
        }

        return sb.toString();
    }

    public NdServiceId getServiceId()
    {
        return serviceId;
    }

}
