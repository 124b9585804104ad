/*
 * Java extractor variant for web-service deployments: construction is passed unchanged to
 * NdQDeployerJavaExtractor, and the type-name mapper hook is overridden so that names are mapped
 * by a NdWebServiceDeploymentTypeNameMapper.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdDeploymentTypeNameMapper;
import com.quarilix.server.qdeployer.NdWebServiceDeploymentTypeNameMapper;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdQDeployerJavaWebServiceExtractor
    extends NdQDeployerJavaExtractor
{
    public NdQDeployerJavaWebServiceExtractor(NdPromRulesProject project, NdRomSchemaSupport schemadata, String artifact)
        throws NdRomException
    {
        super(project, schemadata, artifact);
    }

    @Override
    protected NdDeploymentTypeNameMapper getDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config)
        throws NdServerException
    {
    	// A new mapper is built from the given config on each call; nothing is cached here.
    	return new NdWebServiceDeploymentTypeNameMapper(config);
    }
}
