package com.quarilix.server.rules;

/**
 * Server Engine State Serialization format info.
 *
 */
 
interface NdServerRulesSerializationVersionInfo {

	/**
	 * Return the Server Engine State Serialization format major version.
	 * 
	 * @return the Server Engine State Serialization format major version.
	 */
	public int getMajorVersion();
	/**
	 * Return the Server Engine State Serialization format minor version.
	 * 
	 * @return the Server Engine State Serialization format minor version.
	 */
	public int getMinorVersion();
}
