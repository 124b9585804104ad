package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;

/**
The factory creates loaders that provide an NdProjectResource held in memory. The loader class is instantiated with the
NdProjectResource as its first constructor argument.
 */

public class NdRulesProjectInMemoryLoaderFactory extends NdRulesProjectLoaderFactory
{
    /**
     * The project resource that is passed as the first constructor argument to each new loader and
     * is also set on every loader this factory returns.
     */
    private NdProjectResource _rulesProject;

    public NdRulesProjectInMemoryLoaderFactory()
    {
        this(null);
    }

    public NdRulesProjectInMemoryLoaderFactory(String name)
    {
        this(name, new Object [] {});
    }

    public NdRulesProjectInMemoryLoaderFactory(String name, Object [] arg)
    {
        // A null name selects NdRulesProjectInMemoryLoader as the loader class.
        super(name == null ? "com.quarilix.server.rules.NdRulesProjectInMemoryLoader" : name, arg);
    }

    /**
    <b>{@code setRulesProject}</b> is used to set the NdProjectResource
    @param rulesProject the NdProjectResource to set
     */
    public void setRulesProject(NdProjectResource rulesProject)
    {
        _rulesProject = rulesProject;
    }

    @Override
    protected synchronized NdRulesProjectLoader createNewRulesProjectLoader(NdConfigItem configItem)
    {
        NdRulesProjectLoader ret = null;
        // A new loader is built only when no loader info exists yet; otherwise the existing loader
        // is reused.
        if (retrieveRulesProjectLoaderInfo() == null)
        {
            // insert the NdProjectResource before the basic arguments
            Object [] oldArgs = this.getJavaMethodArg();
            // Example: base arguments {a, b} become {project, a, b} for this one construction.
            Object [] newArgs = new Object[1 + oldArgs.length];
            newArgs[0] = _rulesProject;
            System.arraycopy(oldArgs, 0, newArgs, 1, oldArgs.length);
            this.setJavaMethodArg(newArgs);

            // The finally block restores the base arguments so the project is not prepended again
            // on the next call. Because the method is synchronized, no other call sees the
            // temporary array.
            try
            {
                ret = super.createNewRulesProjectLoader(configItem);
            }
            finally
            {
                // restore original arguments
                this.setJavaMethodArg(oldArgs);
            }
        }
        else
        {
            try
            {
                ret = retrieveRulesProjectLoaderInfo().getProjectLoader();
            }
            catch (NdDeploymentManagerException e)
            {
                throw new NdServerRuntimeException(e);
            }
        }

        // A new or reused loader must be an NdRulesProjectInMemoryLoader. Otherwise this fails
        // with a message naming the configured class and this factory.
        if (!(ret instanceof NdRulesProjectInMemoryLoader))
            throw new NdServerRuntimeException(NdStrings.formatTwo("IncompatibleClassForLoaderFactory", this.getJavaName(), getClass().getName()));

        // set the NdProjectResource to the object
        if (ret instanceof NdRulesProjectInMemoryLoader)
        {
            ((NdRulesProjectInMemoryLoader)ret).setRulesProject(_rulesProject);
        }

        return ret;
    }
}
