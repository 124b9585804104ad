/* Stand-in for outside code that is not served by any registry. */
package com.hnc.core.server.activity.deploy;

public class DeploymentLogger
{
}
