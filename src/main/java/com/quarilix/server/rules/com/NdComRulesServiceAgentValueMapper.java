package com.quarilix.server.rules.com;

import com.quarilix.engines.rules.com.NdRulesComValueMapper;

/**
 * COM value mapper for the rules service agent.
 */
public class NdComRulesServiceAgentValueMapper extends NdRulesComValueMapper {
}
