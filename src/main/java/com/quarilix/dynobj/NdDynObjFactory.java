package com.quarilix.dynobj;

public class NdDynObjFactory
{
}
