package com.quarilix.system;

public interface NdConnectableAdapter
{
}
