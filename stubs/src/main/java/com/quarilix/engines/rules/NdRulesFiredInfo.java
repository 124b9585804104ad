/* Stand-in for the rule engine (not rebuilt here): a rule that fired while capture was on (the stand-in's projects have no rules, so none are made). */
package com.quarilix.engines.rules;

import java.io.Serializable;

public abstract class NdRulesFiredInfo implements Serializable
{
}
