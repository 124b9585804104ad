/* Stand-in for the rules repository (not rebuilt here): a functional of a ruleflow; the project file format has no ruleflows. */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRuleflowFunctional extends NdPromSrlFunctional
{
}
