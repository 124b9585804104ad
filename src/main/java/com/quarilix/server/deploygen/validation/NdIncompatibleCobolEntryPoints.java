/*
 * Issue reporting that a COBOL-style rule service definition has no usable entry point, carrying
 * either a prepared message or the message of the configuration exception raised.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;

public class NdIncompatibleCobolEntryPoints
    extends NdDeploymentValidationIssue
{
    private final String message;

    public NdIncompatibleCobolEntryPoints(NdRuleServiceDefinition source, NdConfigurationException nce) {
        this(source, nce.getMessage());
    }

    public NdIncompatibleCobolEntryPoints(NdRuleServiceDefinition source, String message) {
        super(source);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
