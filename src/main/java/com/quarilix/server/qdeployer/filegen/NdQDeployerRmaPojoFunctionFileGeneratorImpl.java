/*
 * Generates a Java class and a JSON interface description for an RMA POJO function. It overrides
 * loadTemplate to read the templates from classpath resources in the deploygen builders package.
 * It gives parameter names and the simple return type a lowercase first letter, and asks the Java
 * extractor for parameter types.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;

public class NdQDeployerRmaPojoFunctionFileGeneratorImpl
    extends NdQDeployerJavaFileGeneratorImpl
{
    public static final String RMA_FUNCTION_INTERFACE = "interface.json";
    
    public NdQDeployerRmaPojoFunctionFileGeneratorImpl() 
    { 
    }

    @Override
    public String[] getTemplates(NdQDeployerModel model) throws NdServerException
    {
        return new String[] { "PrefixTitle.java",
            RMA_FUNCTION_INTERFACE };
    }
        
    @Override
    protected String loadTemplate(NdQDeployerModel model, String templateName) 
        throws NdServerException
    {
        // "interface.json" loads
        // "/com/quarilix/server/deploygen/builders/RMA_POJO_function_interface.json.template".
        String resourcePath = "/com/quarilix/server/deploygen/builders/" +
            "RMA_POJO_function_" + templateName + ".template";
        
        // A missing or unreadable resource is reported together with its path.
        byte[] templateBytes;
        
        try
        {
            templateBytes = NdIOUtil.readResourceFile( getClass(), resourcePath, null, false );
        }
        catch ( IOException ioe )
        {
            throw new NdServerException( NdStrings.formatOne("ErrorLoadingTemplate",
                resourcePath), ioe);
        }
        
        // The bytes are decoded with the platform default charset.
        return new String(templateBytes);
    }
          
    @Override
    public String serverClassName()
    {
        return getClassOrInterfaceName("PrefixTitle.java");
    }

    @Override
    protected String[] getExternalParamTypes(NdDeployRulesServiceConfig serviceConfig,
        NdDeployRulesServiceEntryPointConfig entryPoint)
        throws NdServerException, NdRomException
    {
        // Tells the extractor whether the entry point has an arguments object factory, so the
        // parameter types it returns depend on that flag.
        NdSrlArgumentsObjectFactory argFactory = 
            entryPoint.getSrlArgumentsObjectFactory();
        
        return ((NdQDeployerJavaExtractor)getDeploymentDetails().getExtractor()).
            extractParameterTypes(serviceConfig, entryPoint, argFactory != null );
    }
        
    @Override
    protected String[] getActualParamNames(NdDeployRulesServiceConfig serviceConfig,
        NdDeployRulesServiceEntryPointConfig entryPoint)
        throws NdServerException, NdRomException
    {
        // Lowercases the first letter of each name in the array it gets back, e.g. CustomerId
        // becomes customerId.
        String[] params = getParamNamesFromEntryPoint( serviceConfig, entryPoint );
        
        for ( int i = 0; i < params.length; ++i )
        {
            params[i] = decapitalize(params[i]);
        }
        
        return params;
    }
    
    /**
     * The inherited simple return type, with the same first-letter lowercasing as the parameter
     * names.
     */
    @Override
    public String simpleReturnType()
    {
        return decapitalize(super.simpleReturnType());
    }
    
    /**
     * Only the first character changes, so URL becomes uRL. Null and empty strings come back as
     * they are.
     */
    private String decapitalize(String string)
    {
        String newString = string;
        
        if ( null != string && string.length() > 0 )
        {
            char[] characters = string.toCharArray();
            characters[0] = Character.toLowerCase(characters[0]);
            newString = new String( characters );
        }
        
        return newString;
    }
}
