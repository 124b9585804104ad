/* Stand-in for the rule engine (not rebuilt here): a class provider resource that can drop the classes a compiled agent does not use. */
package com.quarilix.engines.rules;

import java.util.Hashtable;

public interface NdReducibleClassProviderResource
{
    void setKeepExplicitImports(boolean keep);

    /** A copy that keeps only the classes whose type descriptors are keys of classMap. */
    NdClassProviderResource reduceClasses(Hashtable classMap) throws NdResourceException;
}
