package com.quarilix.dynobj;

import java.io.Serializable;

/**
 * Names the .NET assembly holding a factory's class: its full name, whether it is taken from the
 * global assembly cache, and the code base it is loaded from otherwise.
 */
public class NdAssemblyConfig implements Serializable
{
    private String assemblyName;
    private boolean globalAssemblyCache;
    private String codeBase;

    public NdAssemblyConfig()
    {
    }

    public NdAssemblyConfig(String assemblyName, boolean globalAssemblyCache, String codeBase)
    {
        this.assemblyName = assemblyName;
        this.globalAssemblyCache = globalAssemblyCache;
        this.codeBase = codeBase;
    }

    public String getAssemblyName()
    {
        return assemblyName;
    }

    public void setAssemblyName(String assemblyName)
    {
        this.assemblyName = assemblyName;
    }

    public boolean isGlobalAssemblyCache()
    {
        return globalAssemblyCache;
    }

    public void setGlobalAssemblyCache(boolean globalAssemblyCache)
    {
        this.globalAssemblyCache = globalAssemblyCache;
    }

    public String getCodeBase()
    {
        return codeBase;
    }

    public void setCodeBase(String codeBase)
    {
        this.codeBase = codeBase;
    }
}
