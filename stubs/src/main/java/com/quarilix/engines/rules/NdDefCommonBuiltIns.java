/* Stand-in for the rule engine (not rebuilt here): built-ins that put objects into an OPSJ knowledge source (the stand-in has no OPSJ engine). */
package com.quarilix.engines.rules;

public interface NdDefCommonBuiltIns
{
    void insert(Object object);

    void remove(Object object);
}
