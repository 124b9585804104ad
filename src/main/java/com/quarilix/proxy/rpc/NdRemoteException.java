package com.quarilix.proxy.rpc;

public class NdRemoteException extends Exception
{
}
