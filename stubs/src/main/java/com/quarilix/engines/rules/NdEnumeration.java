/* Stand-in for the rule engine (not rebuilt here): an enumerated type (the stand-in's project format has none). */
package com.quarilix.engines.rules;

public interface NdEnumeration
{
    NdEnumerationItem[] getEnumerationItems();
}
