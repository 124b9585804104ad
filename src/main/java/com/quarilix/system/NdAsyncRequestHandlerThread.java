package com.quarilix.system;

public class NdAsyncRequestHandlerThread
{
}
