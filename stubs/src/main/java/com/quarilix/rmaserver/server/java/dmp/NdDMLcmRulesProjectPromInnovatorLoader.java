/* Stand-in for the project loader of the rule server that hosts function deployments (com.quarilix.rmaserver.server.java.dmp.NdDMLcmRulesProjectPromInnovatorLoader): the DMP project loader of this tree. */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.dmp.NdDMPRulesProjectPromInnovatorLoader;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;

public class NdDMLcmRulesProjectPromInnovatorLoader extends NdDMPRulesProjectPromInnovatorLoader
{
    public NdDMLcmRulesProjectPromInnovatorLoader(NdServiceConfig serviceConfig, String id, String innovatorProjectId, NdInnovatorRepositoryAccessorFactory accessorFactory)
    {
        super(serviceConfig, id, innovatorProjectId, accessorFactory);
    }
}
