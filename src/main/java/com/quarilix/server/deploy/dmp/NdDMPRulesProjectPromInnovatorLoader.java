/*
 * Loads a rules project from the repository and keeps it current by comparing stored timestamps
 * with fresh ones. Two baselines, lastRepositoryUpdate and lastWorkspaceUpdate, are seeded by
 * initializeTimestamps in the deployment-manager constructors and replaced after each check.
 * checkForProjectUpdates pulls repository changes into a versioned workspace when the repository
 * metadata timestamp has moved forward. If that pull fails, it clears a corrupted file cache where
 * it can and releases the project. hasAnyProjectItemChanged and getLastModified read the project's
 * last-modified time, and every timestamp helper first prepares the rules project when no
 * deployable items are loaded yet.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdWorkspaceMetadataManager;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdOverrideExecModeRulesProjectPromInnovatorLoader;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.util.Date;
import java.util.Iterator;

public class NdDMPRulesProjectPromInnovatorLoader extends NdOverrideExecModeRulesProjectPromInnovatorLoader
{
    /**
     * These two constructors do not call initializeTimestamps, so unless another call sets them
     * the baselines start at the long default of 0, and the first comparison against any positive
     * timestamp reports a change.
     */
    public NdDMPRulesProjectPromInnovatorLoader(NdServiceConfig serviceConfig, String innovatorProjectId, NdInnovatorRepositoryAccessorFactory accessorFactory)
    {
        super(serviceConfig, innovatorProjectId, accessorFactory);
    }

    public NdDMPRulesProjectPromInnovatorLoader(NdServiceConfig serviceConfig, String id, String innovatorProjectId, NdInnovatorRepositoryAccessorFactory accessorFactory)
    {
        super(serviceConfig, id, innovatorProjectId, accessorFactory);
    }

    public NdDMPRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig deploymentManagerConfig, String projectPath, NdInnovatorRepositoryAccessorFactory accessorFactory)
    {
        super(deploymentManagerConfig, projectPath, accessorFactory);
        // Seeds both baselines from the current timestamps, so a check right after construction
        // reports no change until the project or repository moves on.
        initializeTimestamps();
    }

    public NdDMPRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig deploymentManagerConfig, String id, String projectPath, NdInnovatorRepositoryAccessorFactory accessorFactory)
    {
        super(deploymentManagerConfig, id, projectPath, accessorFactory);
        initializeTimestamps();
    }

    /**
     * Updates the local connected project if the repository has updates that need to be retrieved.
     */
    @Override
    protected void checkForProjectUpdates()
    {
        try
        {
            // Only versioned workspaces are compared against the repository; for any other
            // workspace the method does nothing and lastRepositoryUpdate keeps its value.
            if (rulesProject.getWorkspace().isVersioned())
            {
                long previousRepositoryUpdate = lastRepositoryUpdate;
                long currentRepositoryUpdate = getMetadataTimestamp(REPOSITORY_TYPE);
                // Strictly newer only: with previous 1000 and current 1500 an update runs and the
                // baseline becomes 1500, while a current value of 1000 runs nothing.
                if (currentRepositoryUpdate > previousRepositoryUpdate)
                {
                    // Both mode checks require the value 1 and otherwise throw
                    // IllegalStateException before the project is touched; that exception is not
                    // an NdRomException, so it leaves the method unwrapped, the baseline stays
                    // unchanged and the next check tries again.
                    if (getRepositoryAccessorFactory().getRepositoryConnectionMode() != 1)
                    {
                        throw new IllegalStateException(NdStrings.getString("RepositoryConnectionModeMustBeOnlineWhenUpdateEnabled"));
                    }
                    if (getRepositoryAccessorFactory().getRepositoryAccessMode() != 1)
                    {
                        throw new IllegalStateException(NdStrings.getString("RepositoryAccessModeMustBeReadWriteWhenUpdateEnabled"));
                    }
                    try
                    {
                        NdPromProjectUtil.update(rulesProject);
                    }
                    catch (NdRomException e)
                    {
                        if (e instanceof NdPromProjectInvalidDirectoryException)
                        {
                            //The project cached via file rom is corrupted so try to delete it whether its at the deployment manager level or container level cache.
                            NdDeploymentManager deploymentManager = NdDMPDeploymentManager.getDeploymentManager();
                            if (deploymentManager != null)
                            {
                                // Looks for the cache manager whose store's project name equals
                                // this loader's id; the cast requires each store reached before a
                                // match to be an NdDMPFileProjectCacheStore.
                                Iterator<NdProjectCacheManager> cachesIt = java.util.Arrays.asList(deploymentManager.getProjectCacheManager()).iterator();
                                NdProjectCacheManager correctCache = null;
                                while (cachesIt.hasNext())
                                {
                                    NdProjectCacheManager tempCache = cachesIt.next();
                                    if (((NdDMPFileProjectCacheStore) tempCache.getCacheStore()).getProjectName().equals(getId()))
                                    {
                                        correctCache = tempCache;
                                        break;
                                    }
                                }
                                // Deletes only when a matching cache exists and holds at least one
                                // entry for this id; with a null deployment manager the cache is
                                // left as it is.
                                if (correctCache != null && correctCache.getAllCache(getId()).hasNext())
                                    correctCache.deleteAllProjectCache(getId());
                            }
                        }
                        // Every NdRomException, corrupted directory or not, releases the project
                        // and its connection before being rethrown, and the outer catch then wraps
                        // it with the project path.
                        this._disposeProjectAndCloseConnection();
                        throw e;
                    }
                    catch (RuntimeException e)
                    {
                        // Unchecked failures also release the project but propagate without
                        // wrapping.
                        _disposeProjectAndCloseConnection();
                        throw e;
                    }
                }
                // Reached only when nothing was thrown, so a failed update keeps the old baseline
                // and is retried on the next check.
                lastRepositoryUpdate = currentRepositoryUpdate;
            }
        }
        catch (NdRomException e)
        {
            String msg = NdStrings.formatOne("FailureUpdatingProject", getProjectPath());
            throw new NdServerRuntimeException(msg, e);
        }
    }

    /**
     * Returns the latest modification timestamp of the project.
     * @return A java.util.Date representing latest timestamp, or null if no deployable items are found.
     */
    @Override
    public Date getLastModified()
    {
        // Loads the project lazily; the second check decides whether loading produced any items at
        // all.
        if (deployableItems == null || deployableItems.length < 1)
        {
            _prepareGetRulesProject();
        }
        if (deployableItems != null && deployableItems.length >= 1)
        {
            // Brackets the timestamp read between prepareRepositoryConnection(1) and
            // prepareRepositoryConnection(-1); the finally keeps the pair matched even if the read
            // throws.
            prepareRepositoryConnection(1);
            try
            {
                long lastModTime = getProjectLastModified();
                return new Date(lastModTime);
            }
            finally
            {
                prepareRepositoryConnection(-1);
            }
        }

        //If we don't find any items return a null.
        return null;
    }

    /**
     * See if the workspace was updated. It doesn't do the check on repository.
     * @return <code>true</code> if the workspace metadata has changed; <code>false</code> otherwise.
     */
    @Override
    protected boolean hasAnyProjectItemChanged() throws NdRomException
    {
        boolean changed = false;
        long previousWorkspaceUpdate = lastWorkspaceUpdate;
        long currentWorkspaceUpdate = getProjectLastModified();
        // Compares the project's last-modified time rather than a metadata manager timestamp, so
        // no repository access is involved.
        if (currentWorkspaceUpdate > previousWorkspaceUpdate)
        {
            changed = true;
        }
        // The baseline is replaced on every call, even when time went backwards: previous 2000 and
        // current 1800 returns false and stores 1800, so a following 1900 returns true.
        lastWorkspaceUpdate = currentWorkspaceUpdate;
        return changed;
    }

    private void initializeTimestamps()
    {
        try
        {
            if (deployableItems == null || deployableItems.length < 1)
            {
                _prepareGetRulesProject();
            }
            // The cast gives access to the internal workspace API; a workspace of another type
            // throws ClassCastException, which this catch does not handle.
            NdInternalWorkspace workspace = (NdInternalWorkspace) rulesProject.getWorkspace();

            workspace.getLightweightProjectManager();

            lastWorkspaceUpdate = getProjectLastModified();
            lastRepositoryUpdate = getMetadataTimestamp(REPOSITORY_TYPE);

            // logger2 is already assigned here because field initializers run after the super
            // constructor and before the constructor body calls this method.
            logger2.info(NdStrings.formatOne("RepositoryLastUpdateTime", new Date(lastRepositoryUpdate)));
            logger2.info(NdStrings.formatOne("WorkspaceLastUpdateTime", new Date(lastWorkspaceUpdate)));
        }
        catch (NdRepositoryException e)
        {
            // Wrapping in an unchecked exception lets the constructors call this without declaring
            // NdRepositoryException.
            throw new NdWrappedRuntimeException(e);
        }
    }

    private long getMetadataTimestamp(String mgrType)
    {
        try
        {
            if (deployableItems == null || deployableItems.length < 1)
            {
                _prepareGetRulesProject();
            }
            NdInternalWorkspace workspace = (NdInternalWorkspace) rulesProject.getWorkspace();
            NdWorkspaceMetadataManager metadataManager = null;
            // Only the two type constants match; any other value leaves metadataManager null and
            // getTimestamp throws, and a null key fails at the switch itself, and the catch below
            // wraps both like any other failure.
            switch (mgrType)
            {
                case WORKSPACE_TYPE:
                    metadataManager = workspace.getMetadataManager();
                    break;
                case REPOSITORY_TYPE:
                    metadataManager = workspace.getVersioningMetadataManager();
                    break;
            }

            return metadataManager.getTimestamp();
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    private long getProjectLastModified()
    {
        long result = 0;

        try
        {
            if (deployableItems == null || deployableItems.length < 1)
            {
                _prepareGetRulesProject();
            }
            result = NdPromProjectUtil.getLastModifedTimestamp(rulesProject);
        }
        catch (NdRepositoryException e)
        {
            throw new NdWrappedRuntimeException(e);
        }

        return result;
    }

    private static final String WORKSPACE_TYPE = "Workspace";
    private static final String REPOSITORY_TYPE = "Repository";

    private NdLogger logger2 = NdLog4JConsoleFactory.getLogger(getClass().getName());
    /**
     * Baselines for hasAnyProjectItemChanged and checkForProjectUpdates respectively; each is
     * compared with strictly greater and then overwritten.
     */
    private long lastWorkspaceUpdate;
    private long lastRepositoryUpdate;
}
