package com.quarilix.server.deploy.manager;

/**
 * A deployment manager listener used for auditing deployment events.
 */
public interface NdDeploymentManagerAudit extends
		com.quarilix.server.deploy.manager.NdDeploymentManagerListener {

}
