package com.quarilix.system;

public interface NdRuntimeExceptionHandler
{
}
