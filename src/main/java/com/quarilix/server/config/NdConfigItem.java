/*
 * Declares a server config item type that inherits everything from NdDynObjConfigItem and adds
 * nothing.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjConfigItem;

public interface NdConfigItem extends NdDynObjConfigItem
{
}
