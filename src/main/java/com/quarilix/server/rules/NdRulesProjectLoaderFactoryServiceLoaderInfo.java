/*
 * Reports whether a rules project served through a deployment manager has changed, by polling the
 * project status and comparing last-modified dates. The loader info that supplies that status is
 * fetched from the server manager on first use and cached. When the manager is an adapter, the
 * object also registers itself so a replacement loader info can be pushed in. hasChanged
 * reconnects first if needed. On a fetch failure it drops the cache and marks the adapter
 * disconnected, so the next poll fetches again. Every read and write of the cached loader info
 * happens under the object's own monitor.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoConsumer;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;

import java.util.Date;

public class NdRulesProjectLoaderFactoryServiceLoaderInfo implements NdDeploymentManagerServiceProjectLoaderInfoConsumer
{
    private NdDeploymentManagerServerManager serverManager;
    private NdServerId serverId;
    private NdDeploymentManagerServiceInfo serviceInfo;

    private NdDeploymentManagerServiceProjectLoaderInfo loaderInfo;
    /**
     * Newest last-modified time seen so far, used as the baseline for later polls; it stays null
     * until some status reports a date.
     */
    private Date lastModifiedDate;

    /**
     * Reading the status here fetches and caches the loader info, so a fetch failure makes
     * construction throw. Recording the current date as the baseline keeps the first poll from
     * reporting the existing project as changed.
     */
    protected NdRulesProjectLoaderFactoryServiceLoaderInfo
    (
            NdDeploymentManagerServerManager serverManager, NdServerId serverId, NdDeploymentManagerServiceInfo serviceInfo
    ) throws NdDeploymentManagerException
    {
        this.serverManager = serverManager;
        this.serverId = serverId;
        this.serviceInfo = serviceInfo;

        NdRulesProjectStatus rulesProjectStatus = getProjectStatus();
        if (rulesProjectStatus != null)
        {
            if (rulesProjectStatus.getLastModifiedDate() != null)
            {
                lastModifiedDate = rulesProjectStatus.getLastModifiedDate();
            }
        }
    }

    private boolean isManagerConnected()
    {
        boolean result = false;
        if (getServerManagerAdapter() != null)
        {
            result = getServerManagerAdapter().isConnected();
        }
        return result;
    }

    private NdDeploymentManagerServiceProjectLoaderInfo getServiceProjectLoaderInfo()
        throws NdDeploymentManagerException
    {
        // The lock is reentrant, so getProjectStatus and hasChanged can call in while already
        // holding it; holding it makes the null check and the fetch one step, so only one fetch
        // runs at a time.
        synchronized (this)
        {
            try
            {
                if (loaderInfo == null)
                {
                    loaderInfo =
                            serverManager.obtainServiceProjectLoaderInfo(serverId.getUniqueIdentifierString(),
                                                                         serviceInfo);
                    // Register to be notified when the loader info is replaced
                    if (serverManager instanceof NdDeploymentManagerServerManagerAdapter)
                    {
                        NdDeploymentManagerServerManagerAdapter adapter =
                                (NdDeploymentManagerServerManagerAdapter)serverManager;
                        adapter.addDeploymentManagerServiceProjectLoaderInfoConsumer(this, this.serviceInfo);
                    }
                }
                return loaderInfo;
            }
            catch (NdDeploymentManagerException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new NdDeploymentManagerException(e);
            }
        }
    }

    private NdRulesProjectStatus getProjectStatus() throws NdDeploymentManagerException
    {
        synchronized (this)
        {
            NdDeploymentManagerServiceProjectLoaderInfo deploymentManagerLoaderInfo = getServiceProjectLoaderInfo();
            // The status may be null; checkStatusChanged treats a null status as unchanged.
            return deploymentManagerLoaderInfo.getRulesProjectStatus();
        }
    }

    /**
     * check if underlying rules project changed
     *
     * @return true if underlying rules project changed
     */
    protected boolean hasChanged()
    {
        boolean result = false;
        synchronized (this)
        {
            // With a manager that is not an adapter, both the connection check and the reconnect
            // return false, so this method then always reports no change.
            if (!isManagerConnected())
            {
                if (!tryReconnect())
                {
                    return result;
                }
            }

            try
            {
                NdRulesProjectStatus rulesProjectStatus = getProjectStatus();
                result = checkStatusChanged(rulesProjectStatus);
            }
            catch (NdDeploymentManagerException e)
            {
                // Clearing the cache forces a fresh obtainServiceProjectLoaderInfo call, and a
                // fresh registration, on the next poll.
                loaderInfo = null;
                markDisconnected();
            }

            return result;
        }
    }

    private void markDisconnected()
    {
        if (getServerManagerAdapter() != null)
        {
            getServerManagerAdapter().setDisconnected();
        }
    }

    private boolean tryReconnect()
    {
        boolean result = false;
        if (getServerManagerAdapter() != null)
        {
            if (getServerManagerAdapter().reconnect())
            {
                result = true;
                this.reconnected = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    private NdDeploymentManagerServerManagerAdapter getServerManagerAdapter()
    {
        NdDeploymentManagerServerManagerAdapter adapter = null;
        if (serverManager instanceof NdDeploymentManagerServerManagerAdapter)
        {
            adapter = (NdDeploymentManagerServerManagerAdapter)serverManager;
        }
        return adapter;
    }

    /**
     * A newer reported date wins and becomes the new baseline. For example, with a stored T1 and a
     * reported T2 later than T1, T2 is stored and true is returned. An equal or older date defers
     * to the status's own hasChanged flag. If there is no baseline yet, the first dated status
     * only sets the baseline and returns false.
     */
    private boolean checkStatusChanged(NdRulesProjectStatus rulesProjectStatus)
    {
        if (rulesProjectStatus == null)
        {
            return false;
        }
        else
        {
            if (this.lastModifiedDate == null)
            {
                if (rulesProjectStatus.getLastModifiedDate() == null)
                {
                    return rulesProjectStatus.hasChanged();
                }
                else
                {
                    this.lastModifiedDate = rulesProjectStatus.getLastModifiedDate();
                    return false;
                }
            }
            else
            {
                if (rulesProjectStatus.getLastModifiedDate() != null)
                {
                    if (rulesProjectStatus.getLastModifiedDate().after(this.lastModifiedDate))
                    {
                        this.lastModifiedDate = rulesProjectStatus.getLastModifiedDate();
                        return true;
                    }
                    else
                    {
                        return rulesProjectStatus.hasChanged();
                    }
                }
                else
                {
                    return rulesProjectStatus.hasChanged();
                }
            }
        }
    }

    /**
     * Called by the adapter when it replaces the loader info. The next poll reads status from the
     * new info, while lastModifiedDate is kept, so a change is judged against the old baseline.
     */
    @Override
    public void setNewDeploymentManagerServiceProjectLoaderInfo
    (
            NdDeploymentManagerServiceProjectLoaderInfo newLoaderInfo
    )
    {
        synchronized (this)
        {
            this.loaderInfo = newLoaderInfo;
        }
    }

    /**
     * Returns the cached loader info, fetching and registering on first use just as a poll would.
     */
    protected NdDeploymentManagerServiceProjectLoaderInfo getDeploymentManagerLoaderInfo()
        throws NdDeploymentManagerException
    {
        return getServiceProjectLoaderInfo();
    }

    private boolean reconnected = false;
}
