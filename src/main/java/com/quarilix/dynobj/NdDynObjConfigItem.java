package com.quarilix.dynobj;

public interface NdDynObjConfigItem
{
}
