package com.quarilix.system;

/**
 * A component that makes itself reachable from outside (for example by binding in a registry)
 * while it is registered.
 */
public interface NdExportableAdapter
{
    void export();

    void unexport();
}
