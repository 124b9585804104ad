package com.quarilix.dynobj;

public class NdAssemblyConfig
{
}
