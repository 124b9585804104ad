package com.quarilix.proxy;

public class NdGenericNamingContextFactory
{
}
