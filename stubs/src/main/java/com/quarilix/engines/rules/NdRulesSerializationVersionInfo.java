/* Stand-in for the rule engine (not rebuilt here): the format version a compiled-agent stream writes. */
package com.quarilix.engines.rules;

public interface NdRulesSerializationVersionInfo
{
    int getMajorVersion();

    int getMinorVersion();
}
