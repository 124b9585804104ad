/* Stand-in for the rule engine (not rebuilt here): a resource holding rule text in the stand-in's project format. */
package com.quarilix.engines.rules;

public class NdRuleBaseResource extends NdDefResource
{
}
