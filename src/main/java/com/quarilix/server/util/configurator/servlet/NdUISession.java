package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;

public class NdUISession implements NdConfigWizConstants {

	// ****************
	//
	// V a r i a b l e s
	//
	// ****************
	/**
	 * The server currently being configured.
	 */
	private NdUIUserServer userServer;

	/**
	 * The current service being configured.
	 */
	private NdUIUserService currentUserService;

	/**
	 * The File that the current UIUserServer will be written to when completed.
	 */
	private String serverConfigFile;
	
	/**
	 * The default server configuration.
	 */
	private String defaultConfigFile;

	/**
	 * The current page in use in the current session.
	 */
	private int pageNumber;
	
	/**
	 * The session id for this session.
	 */
	private String sessionId;
	
	/**
	 * The address of the client currently in session.
	 */
	private String remoteAddr;
	
	/**
	 * Creates a session with the specified session token and remote adress.
	 * 
	 * @param sessid The servlet-generated session token.
	 * @param remoteAddr The remote address the client is connecting from.
	 */
	public NdUISession(String sessid, String remoteAddr) {
		userServer = new NdUIUserServer();
		serverConfigFile = null;
		defaultConfigFile = null;
		pageNumber = 0;
		sessionId = sessid;
		this.remoteAddr = remoteAddr;
	}

	// ****************
	//
	// A c c e s s o r s
	//
	// ****************
	/**
	 * public method to return the server being configured.
	 */
	public NdUIUserServer getUserServer() {
		return userServer;
	}

	/**
	 * public method to set the server which is being configured.
	 */
	public void setUserServer(NdUIUserServer us) {
		userServer = us;
	}

	/**
	 * public method to return the client currently being configured.
	 */
	public NdUIUserService getCurrentUserService() {
		return currentUserService;
	}

	/**
	 * public method to set the client that is currently being configured.
	 */
	public void setCurrentUserService(NdUIUserService s) {
		currentUserService = s;
	}

	/**
	 * public method to return the name of the file where the server being
	 * configured will be written to when committed.
	 */
	public String getServerConfigFile() {
		return serverConfigFile;
	}

	/**
	 * public method to set the file where the current server being configured
	 * will be written to when committed.
	 */
	public void setServerConfigFile(String file) {
		serverConfigFile = file;
	}
	
	/**
	 * public method to return the default configuration file 
	 * associated with this session's server.
	 */
	public String getDefaultConfigFile() {
		return defaultConfigFile;
	}

	/**
	 * public method to set the default configuration file to be
	 * associated with this session's server.
	 */
	public void setDefaultConfigFile(String file) {
		defaultConfigFile = file;
	}

	/**
	 * public method to return the page number for this session.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * public method to increment the page number for this session.
	 */
	public void incrementPageNumber() {
		this.pageNumber++;
	}

	/**
	 * Public method to return the session id for this session.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Public method to set the session id for this session.
	 */
	public void setSessionId(String sid) {
		sessionId = sid;
	}

	/**
	 * Public method to return the remote address presently in session for this session.
	 */
	public String getRemoteAddr() {
		return remoteAddr;
	}

	/**
	 * Public method to set the remote address presently in session for this session.
	 */
	public void setRemoteAddr(String addr) {
		remoteAddr = addr;
	}

	/**
	 * The config servlet will call this method whenever it determines that
	 * userServer has not been set in the session.
	 */
	public void createUserServer() {
		NdDeployRulesServerConfig serverConfig = 
			new NdDeployRulesServerConfig(
				"",
				"", 
				NdConfigWizConstants.SERVER_FACTORY_CLASSES[0],
				"com.quarilix.server.local.NdLocalServiceManager",
				new NdDeployRulesServiceConfig[0]);
		
		userServer = new NdUIUserServer(serverConfig);
	}
}
