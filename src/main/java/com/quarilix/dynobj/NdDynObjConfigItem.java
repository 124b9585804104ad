package com.quarilix.dynobj;

/**
 * A configuration bean that reads and writes itself through a default loader and writer. The
 * loader calls {@link #readResource(NdDynObjObject)} on each such object it creates (unless its
 * class is listed as having no compatible readResource method), and the writer calls
 * {@link #writeResource()} for each such property value.
 */
public interface NdDynObjConfigItem
{
    void readResource(NdDynObjObject dynObjObject);

    NdDynObjObject writeResource();

    /**
     * Whether the named bean property is written to the configuration.
     */
    boolean useInConfig(String propertyName);
}
