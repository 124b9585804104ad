package com.quarilix.system;

public class NdAsynchronousTypedChannel
{
}
