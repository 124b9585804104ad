package com.quarilix.dynobj;

public class NdDynObjModel
{
}
