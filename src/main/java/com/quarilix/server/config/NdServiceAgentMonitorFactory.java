/*
 * Describes how to build a service agent listener, using the RMI monitor base class when no class
 * name is given. newServiceAgentMonitor temporarily puts the server and service in front of the
 * stored constructor arguments, instantiates the class, then restores the stored arguments. The
 * object also holds an array of client context ids.
 */
package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentListener;

public class NdServiceAgentMonitorFactory extends NdFactory
{

	/** Kept from before the create methods were synchronized, so stored configurations still load. */
	private static final long serialVersionUID = -1753573516930081263L;
	public NdServiceAgentMonitorFactory() { this(null); }
	public NdServiceAgentMonitorFactory(String javaName) { this(javaName, new Object[0]); }
	public NdServiceAgentMonitorFactory(String javaName, Object[] javaMethodArg)
	{
		super(javaName != null ? javaName : "com.quarilix.server.deploy.rmi.NdRmiServiceAgentMonitorBase", javaMethodArg);
	}

	/**
	 * The indexed accessors need the array to be set through setClientContextId(String[]) first;
	 * until then the field is null.
	 */
	public String getClientContextId(int index)
	{
		return clientContextIds[index];
	}

	public void setClientContextId(int index, String clientContextId)
	{
		this.clientContextIds[index] = clientContextId;
	}

	public String[] getClientContextId() { return clientContextIds; }
	public void setClientContextId(String[] clientContextIds) { this.clientContextIds = clientContextIds; }

	/**
	 * Synchronized because the stored argument array is replaced on this object during the call;
	 * stored {a} becomes {server, service, a} until the finally block puts {a} back.
	 */
	public synchronized NdServiceAgentListener newServiceAgentMonitor(NdServer server, NdService service)
	{
		Object[] origJavaMethodArg = getJavaMethodArg();
		Object[] newJavaMethodArg = new Object[origJavaMethodArg.length + 2];
		newJavaMethodArg[0] = server;
		newJavaMethodArg[1] = service;
		System.arraycopy(origJavaMethodArg, 0, newJavaMethodArg, 2, origJavaMethodArg.length);
		setJavaMethodArg(newJavaMethodArg);
		NdServiceAgentListener retVal = null;
		try
		{
	   		retVal = (NdServiceAgentListener)newInstance();
	   	}
	   	finally
	   	{
	   		setJavaMethodArg(origJavaMethodArg);
	   	}
		return retVal;
	}

	/**
	 * Starts as null.
	 */
	private String[] clientContextIds;
}
