/*
 * Turns an XML configuration into an object: both public load methods parse their input with the
 * default model factory. The private load then walks the model's objects in order and builds the
 * first one that isRoot accepts through the inherited create. The suffix array set beforehand
 * decides which class names count as roots. Parse errors, creation errors and a model with no root
 * object all surface as NdConfigurationException.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;

/**
 * Loads a configuration object from XML: the first top-level object whose class name ends in one of
 * the root suffixes (any object when none are set) is created; every failure is reported as an
 * NdConfigurationException.
 */
public class NdXmlConfigurationLoader extends NdDynObjConfigLoader
{
    /**
     * Null makes every class name a root; an empty array makes none a root, so every load then
     * fails.
     */
    private String[] rootSuffixes;

    public NdXmlConfigurationLoader(NdClassLoadingContext classLoadingContext)
    {
        super(classLoadingContext);
    }

    public void setRootSuffixes(String[] rootSuffixes)
    {
        this.rootSuffixes = rootSuffixes;
    }

    public synchronized Object load(StringBuffer xml) throws NdConfigurationException
    {
        try
        {
            return load(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml));
        }
        catch (NdDynObjModelXMLException e)
        {
            throw new NdConfigurationException(e);
        }
    }

    public synchronized Object load(InputStream in) throws NdConfigurationException
    {
        try
        {
            return load(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(in));
        }
        catch (NdDynObjModelXMLException e)
        {
            throw new NdConfigurationException(e);
        }
    }

    /**
     * This method is not synchronized itself; it is reached only from the two synchronized public
     * loads. Objects after the first root are never created.
     */
    private Object load(NdDynObjModel model) throws NdConfigurationException
    {
        for (NdDynObjObject object : model.getDynObjObjects())
        {
            if (isRoot(object.getDynObjClass().getName()))
            {
                try
                {
                    return create(object);
                }
                catch (Exception e)
                {
                    throw new NdConfigurationException(e);
                }
            }
        }
        throw new NdConfigurationException("The configuration holds no object of a root class");
    }

    private boolean isRoot(String className)
    {
        if (rootSuffixes == null)
        {
            return true;
        }
        for (String suffix : rootSuffixes)
        {
            if (className.endsWith(suffix))
            {
                return true;
            }
        }
        return false;
    }
}
