/* Stand-in for the rule engine / rules repository (not rebuilt here). */
package com.quarilix.template.engine;

public class NdTemplateException extends Exception
{
}
