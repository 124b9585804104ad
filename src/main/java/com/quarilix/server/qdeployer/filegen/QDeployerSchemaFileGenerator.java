/*
 * Abstract entry point for writing a schema file from a WSDL definition; callers get a concrete
 * generator through create, which loads the class named in implClassName.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;

public abstract class QDeployerSchemaFileGenerator {
	public abstract void generate(NdWsdlDefinitionModel wsdlDefinition, String filePath) throws NdServerException;

    // Instantiates the implementation class by reflection
    public static QDeployerSchemaFileGenerator create() throws NdServerException {
        try {
            // Builds a new instance on every call, and any failure, including a class that is not
            // a subclass, surfaces as NdServerException.
            return (QDeployerSchemaFileGenerator)Class.forName(implClassName).newInstance();
        } catch(Exception e) {
            throw new NdServerException(e);
        }
    }
    
    /**
     * Package-visible and not final, so code in the same package can point create at another
     * implementation.
     */
    static String implClassName = "com.quarilix.server.qdeployer.filegen.NdQDeployerXsdSchemaFileGeneratorImpl";
}
