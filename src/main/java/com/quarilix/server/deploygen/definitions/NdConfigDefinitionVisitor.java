package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;

/**
 * Implementations of this interface are used to visit the tree of
 * configuration definitions associated with a deployment.
 */
public interface NdConfigDefinitionVisitor
{

    void visit(NdCodeGenerationOptions target);

    void visit(NdDeploymentDefinition target);

    void visit(NdDeploymentManagerOptions target);

    void visit(NdDeploymentManagerSystemOptions target);

    void visit(NdInvocationTargetDefinition target);

    void visit(NdRemoteDebuggingOptions target);

    void visit(NdRemoteDebuggingSystemOptions target);

    void visit(NdRuleServiceDefinition target);

    /**
     * Only the system-definition visit may throw NdConfigurationException. Callers that start a
     * walk at a system definition must handle it.
     */
    void visit(NdSystemDefinition target) throws NdConfigurationException;

    void visit(NdSystemEnvironmentSettings target);

    void visit(NdValueMapperOptions target);

    void visit(NdRuleServiceReportDefinition target);

}
