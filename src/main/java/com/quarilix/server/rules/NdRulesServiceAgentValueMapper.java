package com.quarilix.server.rules;

import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;

/**
 * The <code>NdRulesServiceAgentValueMapper</code> class represents an
 * <code>NdRulesJavaValueMapper</code> for use with rules service agents.
 */
public class NdRulesServiceAgentValueMapper extends NdRulesJavaValueMapper
{
}
