/* Stand-in for the rule engine (not rebuilt here): marks a COM class. */
package com.quarilix.engines.rules.com;

import com.quarilix.objects.base.NdExternalClass;

public interface WjHBPCT extends NdExternalClass
{
}
