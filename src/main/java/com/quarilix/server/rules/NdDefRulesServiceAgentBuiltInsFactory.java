/*
 * Supplies NdDefRulesServiceAgentBuiltIns as the built-ins class for rule scripts and creates a
 * fresh instance for each script context passed to newBuiltIns.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdCommonBuiltIns;
import com.quarilix.engines.rules.NdDefBuiltInsFactory;
import com.quarilix.engines.rules.NdScriptContext;

public class NdDefRulesServiceAgentBuiltInsFactory extends NdDefBuiltInsFactory
{
	static final long serialVersionUID = -7508362770363131405L;

	public Class getBuiltInsClass()
	{
		return NdDefRulesServiceAgentBuiltIns.class;
	}

	public NdCommonBuiltIns newBuiltIns( NdScriptContext scriptCxt )
	{
		return new NdDefRulesServiceAgentBuiltIns( scriptCxt );
	}
}
