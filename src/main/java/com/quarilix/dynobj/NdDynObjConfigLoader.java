package com.quarilix.dynobj;

public class NdDynObjConfigLoader
{
}
