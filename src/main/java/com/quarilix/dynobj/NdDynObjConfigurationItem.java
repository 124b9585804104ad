package com.quarilix.dynobj;

/**
 * A configuration bean that is read and written through the loader and writer handling it, which
 * are passed in. The loader and writer prefer these methods to those of {@link NdDynObjConfigItem}.
 */
public interface NdDynObjConfigurationItem
{
    void readResource(NdDynObjConfigLoader loader, NdDynObjObject dynObjObject);

    NdDynObjObject writeResource(NdDynObjConfigWriter writer);

    boolean useInConfig(String propertyName);
}
