/*
 * Narrows the Java extractor for MTS deployments. Class providers and external classes are
 * accepted only if the base checks pass and they are also WjHBGEQ or WjHBPCT instances. A missing
 * server return type is replaced by "Variant". The rule-engine type an entry point returns is
 * resolved for the file generator.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.com.WjHBGEQ;
import com.quarilix.engines.rules.com.WjHBPCT;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.engines.rules.interf.NdSrlObjectFactory;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;

public class NdQDeployerMTSExtractor extends NdQDeployerJavaExtractor {
    private String defaultReturnType;
    public NdQDeployerMTSExtractor(NdRuleAgent agent) {
        super(agent);
        defaultReturnType = "Variant";
    }

    protected boolean isAllowableClassProvider(NdExternalClassProvider provider) {
        return super.isAllowableClassProvider(provider) && provider instanceof WjHBGEQ;
    }

    protected boolean isAllowableExternalClass(NdDesignExternalClassProvider classProvider, NdExternalClass externalClass) {
        return super.isAllowableExternalClass(classProvider, externalClass) && externalClass instanceof WjHBPCT;
    }

    public String extractServerReturnType(NdDeployRulesServiceConfig serviceConfig,
                                          NdDeployRulesServiceEntryPointConfig currentEntryPoint,
                                          boolean dotnet) throws NdServerException {
        String type = super.extractServerReturnType(serviceConfig, currentEntryPoint, dotnet);
        // The base result is kept when it is non-null, and "Variant" is used only for null.
        if (type == null) {
            type = defaultReturnType;
        }
        return type;
    }

    /**
     * Takes the type from the result object factory when one is set. Only when the factory is null
     * is the invocation functional's return type asked, both against the current agent.
     */
    public NdType extractServerReturnNdType(NdDeployRulesServiceEntryPointConfig entryPoint) {
        NdSrlObjectFactory resultObjectFactory = entryPoint.getSrlResultObjectFactory();
        NdSrlFunctional srlFunc = entryPoint.getSrlInvocationFunctional();
        NdRuleAgent workingAgent = getAgent();
        NdType resultNdType = resultObjectFactory!=null?
            resultObjectFactory.getAdvisorType(workingAgent):srlFunc.getAdvisorReturnType(workingAgent);
        return resultNdType;
    }

}
