package com.quarilix.system;

/**
 * Lets listeners follow what is written to System.err.
 */
public interface NdMonitoredSystemErrStream
{
    void addErrStreamListener(NdStringWriterListener listener);

    void removeErrStreamListener(NdStringWriterListener listener);
}
