/*
 * Extends the rules engine built-ins and adds no members of its own, only handing the script
 * context to the base class.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdDefBuiltIns;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.util.NdSupportJavaClass;

public class NdDefRulesServiceAgentBuiltIns extends NdDefBuiltIns implements NdSupportJavaClass
{
    /**
     * Being protected, this constructor can be called only from this package or from subclasses.
     */
    protected NdDefRulesServiceAgentBuiltIns( NdScriptContext context )
    {
        super( context );
    }
}
