/* Stand-in for the rules repository (not rebuilt here): a ruleflow; the project file format has none. */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;

public interface NdPromFlowRuleflow extends NdPromEntityContent
{
    NdPromSrlRuleflowFunctional[] getRuleflowFunctionals();
}
