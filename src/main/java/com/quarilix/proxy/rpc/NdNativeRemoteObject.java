package com.quarilix.proxy.rpc;

public interface NdNativeRemoteObject
{
}
