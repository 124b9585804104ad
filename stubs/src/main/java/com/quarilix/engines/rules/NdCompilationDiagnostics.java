/* Stand-in for the rule engine (not rebuilt here): the messages a compilation produced. */
package com.quarilix.engines.rules;

public interface NdCompilationDiagnostics
{
    String[] getMessageStrings();
}
