package com.quarilix.system;

public class NdDefaultExceptionListener
{
}
