/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.engines.rules;

public interface NdExecutionHandlers
{
}
