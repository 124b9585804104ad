package com.quarilix.system;

public class NdAsyncExceptionMulticaster
{
}
