package com.quarilix.dynobj;

public class NdAbstractDynObjConfigurationItem
{
}
