package com.quarilix.server.rules;

/**
 * The session services factory the agent rules service agent factories give their agents: a
 * RulesEngineFactory, so each script context gets a ServiceQuestionSupport.
 */
public class ServerBuiltInsExecutionSupportFactory extends RulesEngineFactory
{
}
