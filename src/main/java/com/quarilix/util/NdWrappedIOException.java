package com.quarilix.util;

public class NdWrappedIOException extends Exception
{
}
