package com.quarilix.dynobj;

/**
 * A configuration item that offers both the loader-aware methods and the older self-contained ones.
 */
public interface NdCompatDynObjConfigurationItem extends NdDynObjConfigurationItem, NdDynObjConfigItem
{
}
