package com.quarilix.system;

public class DefaultRuntimeExceptionHandler
{
}
