/* Stand-in for the rule engine (not rebuilt here): base of the contexts that import outside classes while compiled agents are read. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.util.NdClassLoadingContextProvider;

public abstract class WjHCaIY implements NdClassLoadingContextProvider
{
    /** The outside class the descriptor stands for. */
    public abstract NdExternalClass WjHCaHX(NdExternalTypeDescriptor descriptor) throws NdClassImportException;
}
