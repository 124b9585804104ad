/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.repository.config;

public class NdRepositoryConfigException extends Exception
{
}
