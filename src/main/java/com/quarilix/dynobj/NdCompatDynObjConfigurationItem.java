package com.quarilix.dynobj;

public interface NdCompatDynObjConfigurationItem
{
}
