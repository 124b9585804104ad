package com.quarilix.system;

public interface NdMonitoredSystemOutStream
{
}
