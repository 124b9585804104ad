package com.quarilix.server.deploy.manager;

import java.util.Date;
import java.util.EventObject;

/**
 * Event describing the outcome of a rules project load, or the removal of a server.
 */
public class NdRulesProjectLoaderEvent extends EventObject
{

	/** Load success */
	public static final int		LOADED_SUCCESS = 0;
	/** Load error */
	public static final int		LOADED_ERROR = 1;
	/** Server removed */
	public static final int		REMOVED_SERVER = 2;

	private int						eventType;
	private NdDeploymentManagerServiceInfo		serviceInfo;
	private NdDeploymentManagerServerManager	serverManager;
	private String						projectId;
	private Throwable					error;
	private long						timestamp;
	private Object						monitoredEntity;

	/**
	 * @param _source Object
	 * @param _eventType int
	 * @param _serviceInfo NdDeploymentManagerServiceInfo
	 * @param _serverManager 
	 * NdDeploymentManagerServerManager
	 * @param _projectId String
	 * @param _error Throwable
	 */
	public NdRulesProjectLoaderEvent(Object _source,
										 int _eventType,
										 NdDeploymentManagerServiceInfo _serviceInfo,
										 NdDeploymentManagerServerManager _serverManager,
										 String _projectId,
										 Throwable _error)
	{
		// The timestamp is taken here, so getEventTime reports when the event was created, not
		// when it is read.
		super(_source);
		eventType = _eventType;
		serviceInfo = _serviceInfo;
		serverManager = _serverManager;
		projectId = _projectId;
		error = _error;
		timestamp = System.currentTimeMillis();
	}

	/**
	 * @param _source Object
	 * @param _serviceInfo NdDeploymentManagerServiceInfo
	 * @param _serverManager 
	 * NdDeploymentManagerServerManager
	 * @param _projectId String
	 * @param _error Throwable
	 */
	public NdRulesProjectLoaderEvent(Object _source,
									 NdDeploymentManagerServiceInfo _serviceInfo,
									 NdDeploymentManagerServerManager _serverManager,
									 String _projectId,
									 Throwable _error)
	{
		// Supplying an error always makes this a load-error event.
		this(_source, LOADED_ERROR, _serviceInfo, _serverManager, _projectId, _error);
	}

	/**
	 * @param _source Object
	 * @param _serviceInfo NdDeploymentManagerServiceInfo
	 * @param _serverManager 
	 * NdDeploymentManagerServerManager
	 * @param _projectId String
	 */
	public NdRulesProjectLoaderEvent(Object _source,
									 NdDeploymentManagerServiceInfo _serviceInfo,
									 NdDeploymentManagerServerManager _serverManager,
									 String _projectId)
	{
		this(_source, LOADED_SUCCESS, _serviceInfo, _serverManager, _projectId, null);
	}

	/** Event denotes a server was removed, monitoredEntity is the removed entity...
	 */
	public NdRulesProjectLoaderEvent(Object _source, Object _monitoredEntity)
	{
 		// Removal events carry no service info, server manager, project or error, only the
 		// monitored entity.
 		this(_source, REMOVED_SERVER, null, null, null, null);
		monitoredEntity = _monitoredEntity;
	}

	/**
	 * @return Object
	 */
	public Object getMonitoredEntity()
	{
		return monitoredEntity;
	}

	/**
	 * @return int
	 */
	public int getEventType()
	{
		return eventType;
	}

	/**
	 * @return String
	 */
	public String getServerManagerName()
	{
		// Needs a server manager, which removal events do not carry.
		return serverManager.getServerManagerName();
	}

	/**
	 * @return String
	 */
	public String getServerName()
	{
		// Needs a service info, which removal events do not carry.
		return serviceInfo.getServerConfig().getName();
	}

	/**
	 * @return String
	 */
	public String getServiceName()
	{
		return serviceInfo.getServiceName();
	}

	/**
	 * @return String
	 */
	public String getProjectId()
	{
		return projectId;
	}

	/**
	 * @return String
	 */
	public String getMessage()
	{
		String msg;
		if( eventType == LOADED_SUCCESS )
		{
			msg = NdStrings.getString("ProjectLoaderSuccess");
		}
		else if( eventType == LOADED_ERROR )
		{
			// The error text and the event time are the two message arguments.
			msg = NdStrings.formatWithTwoArgs("ProjectLoaderErrorException",
										 error.getLocalizedMessage(),
										 getEventTime().toString());
		}
		else
		{
			msg = NdStrings.getString("ProjectLoaderErrorServerRemoved");
		}
		return msg;
	}

	/**
	 * @return Date
	 */
	public Date getEventTime()
	{
		// A new Date is created on each call from the stored milliseconds.
		return new Date(timestamp);
	}
}
