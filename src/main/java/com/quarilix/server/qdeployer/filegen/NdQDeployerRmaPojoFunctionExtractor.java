/*
 * A Java extractor for RMA POJO functions that differs from its base only in the type name mapper
 * it supplies, which works from fully qualified names.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdDeploymentTypeNameMapper;
import com.quarilix.server.qdeployer.NdJavaDeploymentFullyQualifiedTypeNameMapper;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdQDeployerRmaPojoFunctionExtractor 
    extends NdQDeployerJavaExtractor 
{

    /**
     * Arguments pass straight to the base extractor, whose set-up can throw the declared ROM
     * exception.
     */
    public NdQDeployerRmaPojoFunctionExtractor(NdPromRulesProject project, 
        NdRomSchemaSupport schemaSupport, String entryPoint) throws NdRomException 
    {
        super(project, schemaSupport, entryPoint);
    }
    
    @Override
    protected NdDeploymentTypeNameMapper getDeploymentTypeNameMapper(
        NdDeploymentValueMapperConfig config) throws NdServerException 
    {
        // use fully qualified names
        return new NdJavaDeploymentFullyQualifiedTypeNameMapper( config );
    }
    
}
