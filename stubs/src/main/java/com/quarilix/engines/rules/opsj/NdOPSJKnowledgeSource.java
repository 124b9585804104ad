/* Stand-in for the rule engine (not rebuilt here): an OPSJ knowledge source (the stand-in has no OPSJ engine, so script contexts have none). */
package com.quarilix.engines.rules.opsj;

import com.quarilix.engines.rules.NdRulesScriptExecutionContext;

public interface NdOPSJKnowledgeSource
{
    void insert(NdRulesScriptExecutionContext context, Object object);

    void delete(NdRulesScriptExecutionContext context, Object object);
}
