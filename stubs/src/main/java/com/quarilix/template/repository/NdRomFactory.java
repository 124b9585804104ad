/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.template.repository;

public class NdRomFactory
{
}
