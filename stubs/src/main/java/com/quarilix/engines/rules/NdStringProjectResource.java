/* Stand-in for the rule engine (not rebuilt here): a project given as text lines. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

public class NdStringProjectResource extends NdDefProjectResource
{
    public NdStringProjectResource(String[] lines, NdClassLoadingContext classLoadingContext)
    {
        super(lines, classLoadingContext);
        setLocation("untitled.rules");
    }
}
