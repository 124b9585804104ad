/* Stand-in for outside code that is not served by any registry. */
package com.fico.modeler.fdmnresolver;

public class DMNFunctionResolver
{
}
