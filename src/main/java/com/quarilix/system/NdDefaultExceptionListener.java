package com.quarilix.system;

/**
 * Prints each exception, with the name of its thread, to System.err. The constructors taking a
 * server, or a server and a service, let the configuration factories create it as a server or
 * service monitor; the owners are not needed for printing.
 */
public class NdDefaultExceptionListener implements NdExceptionListener
{
    public NdDefaultExceptionListener()
    {
    }

    public NdDefaultExceptionListener(Object server)
    {
    }

    public NdDefaultExceptionListener(Object server, Object service)
    {
    }

    public void onException(NdExceptionEvent e)
    {
        Thread thread = e.getThread();
        System.err.print((thread != null ? "Exception in thread \"" + thread.getName() + "\" " : "") + e.getStackTrace());
    }
}
