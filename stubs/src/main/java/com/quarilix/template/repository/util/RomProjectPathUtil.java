/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.template.repository.util;

public class RomProjectPathUtil
{
}
