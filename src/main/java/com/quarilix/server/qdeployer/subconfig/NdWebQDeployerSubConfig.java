/*
 * Web sub-configuration that inherits all of its behaviour unchanged from the EJB one.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdWebQDeployerSubConfig extends NdEJBQDeployerSubConfig {

    public NdWebQDeployerSubConfig() {
    }
}
