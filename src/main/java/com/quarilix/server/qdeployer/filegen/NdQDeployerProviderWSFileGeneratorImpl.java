/*
 * Generates the provider variant of a web service. Class names come from the
 * PrefixTitleProvider.java template, and the default return value is adjusted for XML return
 * types; everything else is inherited from the web service generator it extends.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlTypeDescriptor;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdRomException;

public class NdQDeployerProviderWSFileGeneratorImpl 
    extends NdQDeployerWebServiceFileGeneratorImpl 
{
    public NdQDeployerProviderWSFileGeneratorImpl() 
    {        
    }

    public String webServiceClassFullName() 
    { 
        return providerClassFullName(); 
    }

    public String webServiceClassName() 
    { 
        return providerClassName(); 
    }

    /**
     * Passes true here and false in providerClassName. The two web service class name methods
     * above delegate to this pair.
     */
    public String providerClassFullName() 
    { 
        return getClassOrInterfaceName("PrefixTitleProvider.java",true); 
    }

    public String providerClassName() 
    { 
        return getClassOrInterfaceName("PrefixTitleProvider.java",false); 
    }

    public String portTypeMethodName() 
    {
        return NdDeploymentUtil.makeValidWebServiceProxyMethodName(invokeMethodName());
   }

    /**
     * Returns the literal text null when the current entry point's return type resolves to an
     * external XML type descriptor, and the inherited default otherwise. The cast requires the
     * deployment details to hold a Java extractor, and template failures are rethrown as server
     * errors.
     */
    @Override
    public String defaultReturnValue() throws NdServerException, NdRomException 
    {
        NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)getDeploymentDetails().getExtractor();
        try 
        {            
            if ( (extractor.extractReturnTypeDescriptor(currentService, currentEntryPoint)) 
                instanceof NdAdvisorExternalXmlTypeDescriptor ) 
            {
                return "null";
            } 
            else 
            {
                return super.defaultReturnValue() ;
            } 
        } 
        catch (NdTemplateException e) 
        {
            throw new NdServerException(e);
        } 
        catch (NdTemplateResolveException e) 
        {
            throw new NdServerException(e);
        }
    }

}
