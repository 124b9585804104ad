/*
 * Creates rules project loaders for repository-backed projects, defaulting to the
 * NdRulesProjectPromInnovatorLoader class name when none is given. createNewRulesProjectLoader
 * either reuses a loader from retrieveRulesProjectLoaderInfo or, when none is registered, has the
 * base factory build one with the repository accessor factory (and the item extractor factory, if
 * set) placed before the configured arguments, then restores those arguments. Whichever path is
 * taken, the result must be one of the two loader classes, and a Prom loader then receives this
 * factory's extractor configuration, extractor location and monitoring flag. The setters must
 * therefore be called before loaders are created for those values to reach them.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.innovator.NdPromItemExtractorFactory;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;

/**
The factory to create a NdRulesProjectLoader from Innovator
 */

public class NdRulesProjectInnovatorLoaderFactory extends NdRulesProjectLoaderFactory
{
    /**
     * Placed first in the arguments for every newly built loader; if it was never set, null takes
     * that position.
     */
    private NdInnovatorRepositoryAccessorFactory _innovatorRepositoryAccessorFactory;

    public NdRulesProjectInnovatorLoaderFactory()
    {
        this(null);
    }

    public NdRulesProjectInnovatorLoaderFactory(String name)
    {
        this(name, new Object [] {});
    }

    public NdRulesProjectInnovatorLoaderFactory(String name, Object [] arg)
    {
        super(name == null ? "com.quarilix.server.rules.NdRulesProjectPromInnovatorLoader" : name, arg); //$NON-NLS-1$
    }

    /**
     * @return the innovatorRepositoryAccessorFactory
     */
    public NdInnovatorRepositoryAccessorFactory getInnovatorRepositoryAccessorFactory()
    {
        return _innovatorRepositoryAccessorFactory;
    }

    /**

         * @param innovatorRepositoryAccessorFactory The innovatorRepositoryAccessorFactory to set.

     */

    public void setInnovatorRepositoryAccessorFactory(NdInnovatorRepositoryAccessorFactory innovatorRepositoryAccessorFactory)
    {
        _innovatorRepositoryAccessorFactory = innovatorRepositoryAccessorFactory;
    }

    /**

         * @param extractorLocation The extractorLocation to set.

     */

    public void setExtractorLocation(String extractorLocation)
    {
        this.extractorLocation = extractorLocation;
    }

    /**

         * @return Returns the extractorLocation.

     */

    public String getExtractorLocation()
    {
        return this.extractorLocation;
    }

    /**

         * @param romExtractorConfig The romExtractorConfig to set.

     */

    public void setRomExtractorConfig(NdRomExtractorConfig romExtractorConfig)
    {
        this.romExtractorConfig = romExtractorConfig;
    }

    /**

         * @return Returns the romExtractorConfig.

     */

    public NdRomExtractorConfig getRomExtractorConfig()
    {
        return this.romExtractorConfig;
    }

    /**

         * @return Returns the _itemExtractorFactory.

     */

    public NdPromItemExtractorFactory geItemExtractorFactory()
    {
        return _itemExtractorFactory;
    }

    /**

         * @param itemExtractorFactory The _itemExtractorFactory to set.

     */

    public void setItemExtractorFactory(NdPromItemExtractorFactory itemExtractorFactory)
    {
        _itemExtractorFactory = itemExtractorFactory;
    }

    /**

         * @param monitorRepositoryChangesEnabled The monitorRepositoryChangesEnabled to set.

     */

    public void setMonitorRepositoryChangesEnabled(boolean monitorRepositoryChangesEnabled)
    {
        this.monitorRepositoryChangesEnabled = monitorRepositoryChangesEnabled;
    }

    /**

         * @return Returns the monitorRepositoryChangesEnabled.

     */

    public boolean getMonitorRepositoryChangesEnabled()
    {
        return monitorRepositoryChangesEnabled;
    }

    @Override
    public boolean useInConfig(String propName)
    {
        // For the monitoring property, whether it is used in configuration follows the flag's own
        // value; every other property is decided by the base factory.
        return "monitorRepositoryChangesEnabled".equals(propName) ? monitorRepositoryChangesEnabled : super.useInConfig(propName); //$NON-NLS-1$
    }

    /**
     * Synchronized because building a loader temporarily replaces the shared argument array, and
     * concurrent calls would otherwise see each other's extended arrays.
     */
    @Override
    protected synchronized NdRulesProjectLoader createNewRulesProjectLoader(NdConfigItem configItem)
    {
        NdRulesProjectLoader ret = null;
        if (retrieveRulesProjectLoaderInfo() == null)
        {
            // insert the repository accessor factory (and the item extractor factory, if set) before the basic arguments
            Object [] oldArgs = this.getJavaMethodArg();

            Object [] newArgs = null;
            // Example: with configured arguments [a, b], no item extractor factory gives
            // [accessor, a, b], and a set one gives [accessor, extractor, a, b].
            if(null == this._itemExtractorFactory){
                newArgs = new Object[oldArgs.length+1];
                newArgs[0] = _innovatorRepositoryAccessorFactory;
                System.arraycopy(oldArgs, 0, newArgs, 1, oldArgs.length);
                }
            else{
                newArgs = new Object[oldArgs.length+2];
                newArgs[0] = _innovatorRepositoryAccessorFactory;
                newArgs[1] = _itemExtractorFactory;
                System.arraycopy(oldArgs, 0, newArgs, 2, oldArgs.length);
              }

            // The original array is put back in the finally block, even when construction fails;
            // without that, each later call would prepend the factories again and the argument
            // list would keep growing.
            this.setJavaMethodArg(newArgs);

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

        // Both the newly built and the reused loader are checked, so a configured class name of
        // another type fails here with the class and factory names.
        if (!(ret instanceof NdRulesProjectInnovatorLoader || ret instanceof NdRulesProjectPromInnovatorLoader))
            throw new NdServerRuntimeException(NdStrings.formatTwo("IncompatibleClassForLoaderFactory", this.getJavaName(), getClass().getName()));

      // These values are copied on every call, so a reused Prom loader also picks up the factory's
      // current extractor settings and monitoring flag.
      if (ret instanceof NdRulesProjectPromInnovatorLoader)
          {
          ((NdRulesProjectPromInnovatorLoader)ret).setRomExtractorConfig(this.romExtractorConfig);
          ((NdRulesProjectPromInnovatorLoader)ret).setExtractorLocation(this.extractorLocation);
          ((NdRulesProjectPromInnovatorLoader)ret).setMonitorRepositoryChangesEnabled(this.monitorRepositoryChangesEnabled);
          
          }
        return ret;
    }
    public NdRulesProjectInnovatorLoader newRulesProjectInnovatorLoader(NdDeploymentManagerConfig configItem)
        {
            return (NdRulesProjectInnovatorLoader)createNewRulesProjectLoader(configItem);
        }

        /**
         * Same as the single-argument overload, then sets the keepAlive flag on the loader before
         * returning it.
         */
        public NdRulesProjectInnovatorLoader newRulesProjectInnovatorLoader(NdDeploymentManagerConfig configItem, boolean keepAlive)
        {
            NdRulesProjectInnovatorLoader project = (NdRulesProjectInnovatorLoader)createNewRulesProjectLoader(configItem);
            project.setKeepAlive(keepAlive);
            return project;
        }
    /**
     * _itemExtractorFactory - the optional factory used to create the item extractor
     */
    private NdPromItemExtractorFactory _itemExtractorFactory = null;

    /**
     * romExtractorConfig - the optional extractor configuration passed to the loader
     */
    private NdRomExtractorConfig romExtractorConfig;

    /**
     * extractorLocation - the optional location of the extractor
     */
    private String extractorLocation;

    /**
     * monitorRepositoryChangesEnabled - true if repository changes are monitored at runtime
     */
    private boolean monitorRepositoryChangesEnabled;

    
}
