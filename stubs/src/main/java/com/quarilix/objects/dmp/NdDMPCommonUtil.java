/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.objects.dmp;

public class NdDMPCommonUtil
{
}
