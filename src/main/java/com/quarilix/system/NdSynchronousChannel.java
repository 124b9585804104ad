package com.quarilix.system;

public class NdSynchronousChannel
{
}
