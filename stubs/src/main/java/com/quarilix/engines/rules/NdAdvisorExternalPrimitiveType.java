/* Stand-in for the rule engine (not rebuilt here): marks the descriptors of the engine's primitive value types. */
package com.quarilix.engines.rules;

public interface NdAdvisorExternalPrimitiveType
{
}
