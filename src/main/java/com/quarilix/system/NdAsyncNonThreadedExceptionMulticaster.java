package com.quarilix.system;

public class NdAsyncNonThreadedExceptionMulticaster
{
}
