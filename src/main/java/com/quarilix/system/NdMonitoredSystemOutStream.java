package com.quarilix.system;

/**
 * Lets listeners follow what is written to System.out.
 */
public interface NdMonitoredSystemOutStream
{
    void addOutStreamListener(NdStringWriterListener listener);

    void removeOutStreamListener(NdStringWriterListener listener);
}
