package com.quarilix.system;

public class NdAsynchronousChannelAbortException extends Exception
{
}
