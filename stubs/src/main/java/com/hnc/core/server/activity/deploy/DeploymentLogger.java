/* Stand-in for the MBPA process platform's deployment log (com.hnc.core.server.activity.deploy.DeploymentLogger), handed to rule agents it deploys. */
package com.hnc.core.server.activity.deploy;

public class DeploymentLogger
{
}
