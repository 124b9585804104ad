package com.quarilix.system;

public class NdChannelFactory
{
}
