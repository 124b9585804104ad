package com.quarilix.dynobj;

public class NdDynObjConfigWriter
{
}
