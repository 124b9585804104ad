package com.quarilix.dynobj;

public interface NdDynObjFilePathConsumer
{
}
