package com.quarilix.system;

public class NdExceptionEvent
{
}
