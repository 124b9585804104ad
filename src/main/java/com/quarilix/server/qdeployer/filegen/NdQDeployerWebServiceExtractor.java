/*
 * Customizes the Java deployment extractor for web services. It supplies a web-service type-name
 * mapper, and when BOM support is set, it hands that mapper the first advisor XML class provider
 * it finds among the project's class providers.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClassProvider;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.server.deploy.webservice.java.NdRulesWebServiceValueMapper;
import com.quarilix.server.qdeployer.NdDeploymentTypeNameMapper;
import com.quarilix.server.qdeployer.NdWebServiceDeploymentTypeNameMapper;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.BomClassProviderHolder;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdQDeployerWebServiceExtractor extends NdQDeployerJavaExtractor {

    public NdQDeployerWebServiceExtractor(NdPromRulesProject project, NdRomSchemaSupport schema, String categoryPath)
            throws NdRomException {

        super(project, schema, categoryPath);
    }

    @Override
    protected NdDeploymentTypeNameMapper getDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config) {
        // A new mapper is built from the given config on every call.
        return new NdWebServiceDeploymentTypeNameMapper(config);
    }

    @Override
    protected void setBomSupport(NdDeploymentValueMapper typeNameMapper, NdPromBomSupport bomSupport) {
        // Find a NdAdvisorExternalXmlClassProvider
        NdAdvisorExternalXmlClassProvider advisorProvider = null;
        // Providers are scanned in the order returned, and the first match wins. A holder is
        // unwrapped one level to test its delegate, while any other provider is tested directly.
        for (NdExternalClassProvider provider : bomSupport.getClassProviderProvider().getClassProviders()) {
            if (provider instanceof BomClassProviderHolder) {
                NdExternalClassProvider delegate = ((BomClassProviderHolder) provider).getClassProvider();
                if (delegate instanceof NdAdvisorExternalXmlClassProvider) {
                    advisorProvider = (NdAdvisorExternalXmlClassProvider) delegate;
                    break;
                }
            }
            else if (provider instanceof NdAdvisorExternalXmlClassProvider) {
                advisorProvider = (NdAdvisorExternalXmlClassProvider) provider;
                break;
            }
        }

        // With no matching provider, the mapper is left unchanged. The cast below requires the
        // given mapper to be an NdRulesWebServiceValueMapper, or a ClassCastException results.
        if (advisorProvider != null) {
            ((NdRulesWebServiceValueMapper) typeNameMapper).setClassProvider(advisorProvider);
        }
    }

}
