/* Stand-in for the rule engine (not rebuilt here): hears statement events of a script context. */
package com.quarilix.engines.rules;

import java.util.EventListener;

public interface StatementListener extends EventListener
{
    void statementEvent(NdStatementEvent event);
}
