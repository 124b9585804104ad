package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdURLProjectResource;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * A class for loading a rules project from an URL.
 */
public class NdRulesProjectUrlLoader implements ModifiableResource, NdRulesProjectLoader
{

	/**
	 * The URL of the project where the contents are found
	 */
	private String projectUrl;

	/**
	 * The array of resources in this project
	 */
	private String[] resourceUrls;

	/**
	 * The project identifier
	 */
	private String projectId;

	/**
	 * An array of longs that stores the time when the last change to each particular
	 * resource was made
	 */
	private long[] lastModifiedTimes;

	/**
	 * A constructor that takes a service config and the URL
	 * for the rule project with which to work as arguments
	 */
	public NdRulesProjectUrlLoader(NdServiceConfig serviceConfig, String projectUrl)
	{
		this(serviceConfig, projectUrl, null);
	}
	public NdRulesProjectUrlLoader(NdServiceConfig serviceConfig, String projectUrl, String id)
	{
		initFields(projectUrl, id);
	}

	/**
	 * A constructor that takes a deployment manager config and the URL
	 * for the rule project with which to work as arguments
	 */
	public NdRulesProjectUrlLoader(NdDeploymentManagerConfig deploymentManagerConfig, String projectUrl)
	{
		this(deploymentManagerConfig, projectUrl, null);
	}
	public NdRulesProjectUrlLoader(NdDeploymentManagerConfig deploymentManagerConfig, String projectUrl, String id)
	{
		initFields(projectUrl, id);
	}

	private void initFields(String projectUrl, String id)
	{
		this.projectUrl = projectUrl;
		// Without an explicit id, the project URL string serves as the id.
		this.projectId = id != null ? id : this.projectUrl;
	}

	/**
	 * Loads the project from its URL. On the first load, the modification
	 * times of the project and its resources are recorded.
	 */
	public NdProjectResource getRulesProject(NdClassLoadingContext classLoadingContext)
	{
		try
		{
			NdProjectResource projectResource = new NdURLProjectResource(projectUrl, classLoadingContext);
			// Only the first successful load records modification times. resourceUrls is assigned
			// last in loadResourceTimes, so a load that fails part way leaves it null and the next
			// call tries again.
			synchronized (this)
			{
				if (resourceUrls == null)
					loadResourceTimes(projectResource.getResources());
			}
			return projectResource;
		}
		catch (Exception exc)
		{
			throw new NdServerRuntimeException(NdStrings.formatOne(
				"FailureLoadingProject", projectUrl), exc);
		}
	}

	private void loadResourceTimes(NdResource[] resources) throws MalformedURLException, IOException
	{

		// Index 0 holds the project URL and the resources follow it. With 2 resources the array
		// has 3 entries.
		String[] sa = new String[resources.length + 1];
		sa[0] = projectUrl;
		for (int i = 0; i < resources.length; i++)
		{
			sa[i + 1] = resources[i].getLocation();
		}

		this.lastModifiedTimes = new long[sa.length];

		URL baseUrl = new URL(sa[0]);
		for (int i = 0; i < sa.length; i++)
		{
			// Each location is resolved against the project URL, so relative locations work. Index
			// 0 resolves to the project URL itself.
			URL resourceUrl = new URL(baseUrl, sa[i]);
			this.lastModifiedTimes[i] = lastModifiedOf(resourceUrl);
		}

		this.resourceUrls = sa;
	}

	/**
	 * Returns the id for this rule project
	 */
	public String getId()
	{
		return projectId;
	}

	public void setId(String id)
	{
		this.projectId = id;
	}

	/**
	 * Returns true if a resource has changed since the last check
	 * (or the first load of the project).
	 */
	public boolean hasChanged()
	{
		boolean changed = false;
		if (resourceUrls == null || resourceUrls.length <= 0)
		{
			// The first call only loads the project and records the times, so it reports no
			// change.
			getRulesProject(null);
			return changed;
		}
		try
		{
			URL baseUrl = new URL(resourceUrls[0]);
			URL resourceUrl = null;
			// Starts at 1, so a change to the project URL alone is not reported. Each stored time
			// is replaced, so a change is reported once.
			for (int i = 1; i < resourceUrls.length; i++)
			{
				resourceUrl = new URL(baseUrl, resourceUrls[i]);
				long time = lastModifiedOf(resourceUrl);
				if (time != lastModifiedTimes[i])
				{
					lastModifiedTimes[i] = time;
					changed = true;
				}
				resourceUrl = null;
			}
		}
		catch (IOException exc)
		{
			throw new NdServerRuntimeException(NdStrings.formatOne(
				"FailureCheckingProject", projectUrl), exc);
		}
		return changed;
	}

	private static long lastModifiedOf(URL url) throws IOException
	{
		URLConnection conn = url.openConnection();
		try
		{
			return conn.getLastModified();
		}
		finally
		{
			NdIOUtil.closeSafely(conn);
		}
	}

	/**
	 * Returns a Date object containing the last modification of a resource. The returned date
	 * includes the project URL as well.
	 */
	public Date getLastModified()
	{
		if (null == resourceUrls || 1 > resourceUrls.length)
		{
			getRulesProject(null);
		}
		if (null == resourceUrls || 1 > resourceUrls.length)
		{
			return null;
		}
		try
		{
			URL baseUrl = new URL(resourceUrls[0]);
			URL projectUrl = new URL(baseUrl, resourceUrls[0]);
			// URLConnection reports 0 when the time is unknown, which gives a Date at the epoch.
			Date lastModifiedDate = new Date(lastModifiedOf(projectUrl));
			projectUrl = null;
			for (int i = 1; i < resourceUrls.length; i++)
			{
				projectUrl = new URL(baseUrl, resourceUrls[i]);
				long lastModifiedResource = lastModifiedOf(projectUrl);
				if (lastModifiedResource > lastModifiedDate.getTime())
				{
					lastModifiedDate = new Date(lastModifiedResource);
				}
				projectUrl = null;
			}
			return lastModifiedDate;
		}
		catch (IOException exc)
		{
			// Here projectUrl is the field string again, not the local URL from the try block.
			throw new NdServerRuntimeException(NdStrings.formatOne(
				"FailureCheckingProject", projectUrl), exc);
		}
	}
}
