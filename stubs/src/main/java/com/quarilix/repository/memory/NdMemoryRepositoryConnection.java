/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.repository.memory;

public class NdMemoryRepositoryConnection
{
}
