package com.quarilix.dynobj;

public class NdAbstractCompatDynObjConfigurationItem
{
}
