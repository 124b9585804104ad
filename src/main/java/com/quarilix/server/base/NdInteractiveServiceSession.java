package com.quarilix.server.base;

/**
 * <P>An <CODE>NdInteractiveServiceSession</CODE> is the means by which
 * service questions listeners are attached to a service session.
 *
 * @see NdMonitoredServiceSession
 */

public interface NdInteractiveServiceSession
{
    /**
     * Questions listeners are attached to one session, not to the whole service.
     */
    public void addNdServiceQuestionsListener(NdServiceQuestionsListener listener);
    public void removeNdServiceQuestionsListener(NdServiceQuestionsListener listener);
}
