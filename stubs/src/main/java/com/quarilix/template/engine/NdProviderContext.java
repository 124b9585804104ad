/* Stand-in for the template engine (not rebuilt here): what content providers of a template manager share: properties and the class loading context. */
package com.quarilix.template.engine;

import com.quarilix.util.NdClassLoadingContext;
import java.util.HashMap;
import java.util.Map;

public class NdProviderContext
{
    private final NdTemplateManager templateManager;
    private final Map<String, Object> properties = new HashMap<>();
    private NdClassLoadingContext classLoadingContext;

    public NdProviderContext(NdTemplateManager templateManager)
    {
        this.templateManager = templateManager;
    }

    public NdTemplateManager getTemplateManager()
    {
        return templateManager;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    /** A null value removes the property. */
    public void setProperty(String name, Object value)
    {
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    /** The stand-in has no set-operation engine to describe. */
    public Object getSetOperationEngineInfo()
    {
        return null;
    }
}
