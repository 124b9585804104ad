/* Stand-in for the modeler's DMN function resolver (com.fico.modeler.fdmnresolver.DMNFunctionResolver): reads *.dmn assets. */
package com.fico.modeler.fdmnresolver;

import com.fico.dmp.solution.explorer.FunctionResolver;

public class DMNFunctionResolver extends FunctionResolver
{
    public DMNFunctionResolver()
    {
        super(".dmn");
    }
}
