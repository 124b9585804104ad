/*
 * An abstract Java base for web-service deployments that adds nothing to its parent class.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.server.deploy.webservice.NdWebServiceDeploymentBase;

public abstract class NdWebServiceDeploymentJavaBase extends
		NdWebServiceDeploymentBase {

}
