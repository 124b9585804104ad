/*
 * Reuses the POJO web-service environment with one change: the template folder becomes
 * "restful_webservice". Sub-type, generators, extractor and defaults all come from the parent, so
 * getSubType still reports "pojo".
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploygen.NdDeploymentConstants;

/**
 * Environment for Pojo Restful Web services.
 */
public class NdPojoRestfulWebServiceDeploymentEnvironment extends NdPojoWebServiceDeploymentEnvironment {

    /**
     * The default id "POJO_Restful_webservice" is handed to the superclass and does not change
     * getSubType.
     */
    public NdPojoRestfulWebServiceDeploymentEnvironment() {
        this("POJO_Restful_webservice");
    }

    public NdPojoRestfulWebServiceDeploymentEnvironment(final String subTypeId) {
        super(subTypeId);
    }

    public NdPojoRestfulWebServiceDeploymentEnvironment(final boolean isRalServer) {
        super("POJO_Restful_webservice", isRalServer);
    }

    public NdPojoRestfulWebServiceDeploymentEnvironment(final String subTypeId, final boolean isRalServer) {
        super(subTypeId, isRalServer);
    }

    @Override
    public String getTemplateSubdir(final NdDeploymentConstants.TargetLanguage ideLanguage) {
        return "restful_webservice";
    }

}
