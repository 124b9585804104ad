/* Stand-in for outside code that is not served by any registry. */
package com.fico.dmp.functions;

public class DMPFunctionContext
{
}
