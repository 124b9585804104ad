/* Stand-in for the rule engine (not rebuilt here): maps the values of COM clients; the COM stand-in hands plain Java values, so Java mapping applies. */
package com.quarilix.engines.rules.com;

import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;

public class NdRulesComValueMapper extends NdRulesJavaValueMapper
{
    public NdRulesComValueMapper() { }

    public NdRulesComValueMapper(NdDeploymentValueMapperConfig config) { super(config); }
}
