package com.quarilix.dynobj;

/**
 * Configuration item whose self-contained read and write go through a plain dynamic object loader
 * and writer.
 */
public abstract class NdAbstractCompatDynObjConfigurationItem extends NdAbstractDynObjConfigurationItem
    implements NdCompatDynObjConfigurationItem
{
    public void readResource(NdDynObjObject dynObjObject)
    {
        readResource(new NdDynObjConfigLoader(), dynObjObject);
    }

    public NdDynObjObject writeResource()
    {
        return writeResource(new NdDynObjConfigWriter());
    }
}
