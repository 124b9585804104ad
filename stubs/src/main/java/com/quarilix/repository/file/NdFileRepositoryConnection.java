/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.repository.file;

public class NdFileRepositoryConnection
{
}
