/*
 * A local server whose monitoring accessors return either the server itself or its own service
 * objects, cast to the monitored interfaces. Its static factories build a server through the base
 * class and then narrow the result to this type. Each factory turns the ClassCastException raised
 * when the built server is some other type into an NdLocalServerException, which carries a server
 * id and a looked-up message. The public constructor runs the protected one and then configure, so
 * subclasses can use the protected constructor without configuring.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;

public class NdSynchronousStatefulServer extends NdLocalServer {

	public NdSynchronousStatefulServer(NdServerConfig configuration) throws NdLocalServerException {
		this();
		configure(configuration);
	}

	protected NdSynchronousStatefulServer() throws NdLocalServerException {
		// Empty constructor for subclasses
	}

	protected NdMonitoredServer getLocalMonitoredServer() {
		return this;
	}

	protected NdMonitoredServiceManager getLocalMonitoredServiceManager() {
		// Assumes the service manager from the base class implements the monitored interface; if
		// it does not, this cast throws ClassCastException.
		return (NdMonitoredServiceManager)getServiceManager();
	}

	protected NdMonitoredService getLocalMonitoredService(String name) {
		return (NdMonitoredService) getService(name);
	}

	protected NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager(String serviceName) {
		// Two casts are needed: the service must be a managed service to reach its session
		// manager, and that manager must be a monitored one.
		return (NdMonitoredServiceSessionManager) ((NdManagedService)getService(serviceName)).getServiceSessionManager();
	}

	protected NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream() {
		// The server itself serves as its monitored output stream, just as it does for the error
		// stream below.
		return this;
	}

	protected NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream() {
		return this;
	}

	public static NdSynchronousStatefulServer createSynchronousStatefulServer(NdServerConfig configuration) throws NdLocalServerException {
		try {
			return (NdSynchronousStatefulServer) createServer(configuration);
		}
		catch(ClassCastException cce) {
			// The id is built from the configuration's name, because the server that was created
			// cannot be used as this type.
			throw new NdLocalServerException(new NdServerId(configuration.getName()), 
											NdStrings.getMessage("CreateServerFromConfigFailed"),
											cce);
		}
	}

	public static NdSynchronousStatefulServer createSynchronousStatefulServer(String configurationFileName) throws NdLocalServerException {
		// The plain file-name form passes null as the custom configuration info.
		return createSynchronousStatefulServer(configurationFileName, null);
	}

	public static NdSynchronousStatefulServer createSynchronousStatefulServer(String configurationFileName, Object[] customConfigurationInfo) throws NdLocalServerException {
		try {
			return (NdSynchronousStatefulServer) createServer(configurationFileName, customConfigurationInfo);
		}
		catch(ClassCastException cce) {
			// This overload has no configuration object, so the server id is built from the file
			// name.
			throw new NdLocalServerException(new NdServerId(configurationFileName), 
											NdStrings.getMessage("CreateServerFromConfigFileNameFailed"),
											cce);
		}
	}

	public static NdSynchronousStatefulServer createSynchronousStatefulServer() throws NdLocalServerException {
		try {
			return (NdSynchronousStatefulServer) createServer();
		}
		catch(ClassCastException cce) {
			// With neither a configuration nor a file name at hand, the id is built from the
			// looked-up "Unknown" message.
			NdServerId unknownId = new NdServerId(NdStrings.getMessage("Unknown"));
			throw new NdLocalServerException(unknownId, 
											NdStrings.getMessage("CreateServerFromDefaultConfigFailed"),
											cce);
		}
	}
}
