/* Stand-in for the rule engine (not rebuilt here): creates the built-ins of script contexts. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public abstract class NdDefBuiltInsFactory implements Serializable
{
    public abstract Class getBuiltInsClass();

    public abstract NdCommonBuiltIns newBuiltIns(NdScriptContext scriptContext);
}
