package com.quarilix.server.deploy.dmp.webservice;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerRmaPojoWSFileGeneratorImpl;

/**
 * Implementation for generating Dynamic Rest file for DMP deployments.
 */
public class NdDMPQDeployerRmaPojoWSFileGeneratorImpl extends NdQDeployerRmaPojoWSFileGeneratorImpl
{
    /**
     * Marks the suffix in the template and class names that is stripped to get the web service
     * class name.
     */
    public static final String DMP_TEMPLATE_SEPERATOR = "_DMP";
    public static final String JAVA_FILE_EXTENSION = ".java";


    /**
     * Returns an array of templates to process.
     * @param model the QDeployer model.
     * @return an array of templates to process.
     * @exception NdServerException on any error.
     */
    public String[] getTemplates(NdQDeployerModel model) throws NdServerException
    {
        // Five templates, always in this order. Only "PrefixTitle_DMP.java" is looked up again to
        // derive the web service class name.
        return new String[]
            {
                "PrefixTitle_DMP.java",
                "RmaDynamicRestApp.java",
                "RmaDynamicRest_DMP.java",
                "RmaDynamicRequestInput.java",
                "RmaDynamicRestProvider.java"
            };
    }
    
    /**
     * Returns the fully qualified java class name for the web service class.
     * This is the internal name of web service resource.
     * @return the fully qualified java class name for the web service class.
     */
    public String webServiceClassFullName()
    {
        String fullClassName = getClassOrInterfaceName("PrefixTitle_DMP.java", true);
                
        // Cuts at the first "_DMP", so "com.x.LoanService_DMP" gives "com.x.LoanService". The name
        // must contain "_DMP"; otherwise indexOf returns -1 and substring throws.
        return fullClassName.substring(0, fullClassName.indexOf(DMP_TEMPLATE_SEPERATOR));
    }
    
    /**
     * Returns the java class name for the web service class.
     * This is the internal name of web service resource.
     * @return the java class name for the web service class.
     */
    public String webServiceClassName()
    {
        String className = getClassOrInterfaceName("PrefixTitle_DMP.java", false);
        
        // Same cut without the package: "LoanService_DMP" gives "LoanService".
        return className.substring(0, className.indexOf(DMP_TEMPLATE_SEPERATOR));
    }
}
