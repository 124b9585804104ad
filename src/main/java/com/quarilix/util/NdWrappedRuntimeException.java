package com.quarilix.util;

public class NdWrappedRuntimeException extends RuntimeException
{
}
