package com.quarilix.system;

public class NdAsynchronousChannel
{
}
