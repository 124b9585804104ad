package com.quarilix.proxy.rpc.rmi;

public class NdRmiRemoteObjectBase
{
}
