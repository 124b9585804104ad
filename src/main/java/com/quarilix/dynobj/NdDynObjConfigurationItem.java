package com.quarilix.dynobj;

public interface NdDynObjConfigurationItem
{
}
