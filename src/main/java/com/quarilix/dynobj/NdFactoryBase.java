package com.quarilix.dynobj;

public class NdFactoryBase
{
}
