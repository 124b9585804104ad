package com.quarilix.proxy.rpc;

public class NdGenericNativeRemoteObjectFactoryFactory
{
}
