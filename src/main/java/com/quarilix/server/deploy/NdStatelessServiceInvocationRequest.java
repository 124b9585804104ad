package com.quarilix.server.deploy;

import java.io.Serializable;

/**
 * NdStatelessServiceInvocationRequest holds the information needed to invoke
 * a stateless service: the entry point id, the client context id and the
 * service arguments.
 */
public class NdStatelessServiceInvocationRequest implements Serializable
{
	/**
	 * Constructs a service invocation request.
	 * 
	 * @param entryPointId
	 *            Entry point id of the service. Use null if not applicable.
	 * @param clientContextId
	 *            Client context id of the service in which this request is
	 *            applied.
	 * @param serviceArgs
	 *            Arguments of the service invocation.
	 */
	public NdStatelessServiceInvocationRequest(String entryPointId,
			String clientContextId, Object[] serviceArgs)
	{
		// The argument array is stored as given, not copied, so later changes by the caller show
		// through getServiceArgs. For the request to serialize, every element must be
		// serializable.
		this.clientContextId = clientContextId;
		this.entryPointId = entryPointId;
		this.serviceArgs = serviceArgs;
	}

	/**
	 * Accessor.
	 * 
	 * @return Arguments of the service.
	 */
	public Object[] getServiceArgs()
	{
		return serviceArgs;
	}

	/**
	 * Accessor.
	 * 
	 * @return Entry point ID of the service.
	 */
	public String getEntryPointId()
	{
		return entryPointId;
	}

	/**
	 * Accessor.
	 * 
	 * @return Client context id of the service to which this invocation request
	 *         is applied.
	 */
	public String getClientContextId()
	{
		return clientContextId;
	}

	// attributes
	private Object[] serviceArgs;

	/**
	 * May be null when no entry point applies.
	 */
	private String entryPointId;

	private String clientContextId;
}
