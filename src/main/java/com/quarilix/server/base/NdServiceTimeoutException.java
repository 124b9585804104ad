package com.quarilix.server.base;

/**
 * <code>NdServiceTimeoutException</code> is an NdServiceException indicating that a service operation failed to complete within a given time period.
 * <p>
 */

public class NdServiceTimeoutException extends NdServiceException
{
    /**
     * Stored as passed and only formatted into the message; no unit is fixed here.
     */
    private long timeout;

    public NdServiceTimeoutException(NdServiceId serviceId, long timeout, String message)
    {
        super(serviceId, message);
        this.timeout = timeout;
    }

    // Construct a NdServiceTimeoutException using given NdServiceId and timeout
    public NdServiceTimeoutException(NdServiceId serviceId, long timeout)
    {
        // The timeout's decimal text fills the template, e.g. 5000 becomes "5000" in the message.
        this(serviceId, timeout, NdStrings.formatOne("ServiceOperationFailedToComplete", Long.toString(timeout)));
    }

    public long getTimeout()
    {
        return timeout;
    }
}
