package com.quarilix.dynobj;

/**
 * Base of configuration items that are read and written reflectively, property by property, by the
 * loader and writer handling them. Every property is used unless a subclass says otherwise.
 */
public abstract class NdAbstractDynObjConfigurationItem implements NdDynObjConfigurationItem
{
    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject dynObjObject)
    {
        try
        {
            loader.readResource(this, dynObjObject);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }

    public NdDynObjObject writeResource(NdDynObjConfigWriter writer)
    {
        try
        {
            return writer.writeResource(this);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }

    public boolean useInConfig(String propertyName)
    {
        return true;
    }
}
