/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.repository.base.internal;

public class NdInternalWorkspace
{
}
