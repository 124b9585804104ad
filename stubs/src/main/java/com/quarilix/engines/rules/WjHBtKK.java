/* Stand-in for the rule engine (not rebuilt here): the object input stream of the other build's compiled-agent readers. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;

public class WjHBtKK extends NdRulesObjectInputStream
{
    public WjHBtKK(InputStream in, NdClassLoadingContext classLoadingContext) throws IOException { super(in, classLoadingContext); }
}
