package com.quarilix.server.deploy.manager;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable snapshot of a project's id, last modification date and changed flag; the fields are
 * only set by the constructor.
 */
public class NdRulesProjectStatus implements Serializable
{
	private java.lang.String    projectId;
	private java.util.Date      lastModifiedDate;
	private boolean             changed;
	
	public NdRulesProjectStatus (String projectId,
								 java.util.Date lastModifiedDate,
								 boolean changed)
	{
		this.projectId = projectId;
		this.lastModifiedDate = lastModifiedDate;
		this.changed = changed;
	}
    /**
     * Return the projectId.
     * 
     * @return projectId
     */
    public final String getProjectId()
    {
    	return projectId;
    }
    
    
    /**
     * Return the last modified date.
     *  
     * @return The last modified date
     */
    public final Date getLastModifiedDate()
    {
    	return lastModifiedDate;
    }
    
    
    
    /**
     * Return the changed flag.
     * 
     * @return True if the status is marked as changed.
     */
    public final boolean hasChanged()
    {
    	return changed;
    }
}
