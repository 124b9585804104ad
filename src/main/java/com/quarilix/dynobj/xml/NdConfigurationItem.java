package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjFilePathConsumer;

/**
 * An item of an XML configuration; it is told the directory of the file it was loaded from.
 */
public interface NdConfigurationItem extends NdDynObjFilePathConsumer
{
}
