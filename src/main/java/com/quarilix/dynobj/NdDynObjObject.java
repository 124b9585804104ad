package com.quarilix.dynobj;

public class NdDynObjObject
{
}
