package com.quarilix.dynobj.xml;

public interface NdConfigurationItem
{
}
