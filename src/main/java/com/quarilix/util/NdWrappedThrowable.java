package com.quarilix.util;

public interface NdWrappedThrowable
{
}
