package com.quarilix.proxy;

public class NdNamingContext
{
}
