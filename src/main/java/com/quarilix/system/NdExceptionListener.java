package com.quarilix.system;

public interface NdExceptionListener
{
}
