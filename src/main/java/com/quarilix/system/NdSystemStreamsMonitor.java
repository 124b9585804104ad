package com.quarilix.system;

public class NdSystemStreamsMonitor
{
}
