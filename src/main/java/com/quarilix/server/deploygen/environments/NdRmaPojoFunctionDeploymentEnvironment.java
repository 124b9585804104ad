/*
 * Sets up RMA POJO function deployment on the Java environment, supplying only its own file
 * generator and extractor; everything else comes from NdJavaDeploymentEnvironment. Unlike the
 * web-service environments here, it has no constructor that takes both an id and the boolean flag.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerRmaPojoFunctionExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerRmaPojoFunctionFileGeneratorImpl;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Deployment environment for RMA POJO functions.
 */
public class NdRmaPojoFunctionDeploymentEnvironment extends NdJavaDeploymentEnvironment
{

    /**
     * The default id "RMA_POJO_function" is shared by the no-argument and boolean constructors.
     */
    public NdRmaPojoFunctionDeploymentEnvironment()
    {
        this("RMA_POJO_function");
    }

    public NdRmaPojoFunctionDeploymentEnvironment(String subTypeId)
    {
        super(subTypeId);
    }

    public NdRmaPojoFunctionDeploymentEnvironment(boolean isRalServer)
    {
        super("RMA_POJO_function", isRalServer);
    }

    @Override
    public NdQDeployerFileGeneratorImpl createFileGenerator()
    {
        return new NdQDeployerRmaPojoFunctionFileGeneratorImpl();
    }

    /**
     * A null rules project returns null, so callers must check before using the extractor; schema
     * support and class path are passed on unchanged.
     */
    @Override
    public NdQDeployerExtractor createExtractor(NdPromRulesProject rp,
            NdRomSchemaSupport rps,
            String generatedClassPath)
            throws NdRomException
    {
        if (rp == null)
        {
            return null;
        }
        return new NdQDeployerRmaPojoFunctionExtractor(rp, rps, generatedClassPath);
    }

}
