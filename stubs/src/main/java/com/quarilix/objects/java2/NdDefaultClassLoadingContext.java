/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.objects.java2;

public class NdDefaultClassLoadingContext
{
}
