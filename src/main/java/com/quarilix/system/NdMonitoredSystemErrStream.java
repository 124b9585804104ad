package com.quarilix.system;

public interface NdMonitoredSystemErrStream
{
}
