/* Stand-in for the rule engine (not rebuilt here): marks a provider of COM classes. */
package com.quarilix.engines.rules.com;

import com.quarilix.objects.base.NdExternalClassProvider;

public interface WjHBGEQ extends NdExternalClassProvider
{
}
