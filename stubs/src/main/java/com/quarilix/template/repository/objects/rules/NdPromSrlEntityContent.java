/* Stand-in for the rules repository (not rebuilt here): content that is a named rule-language entity. */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromSrlEntityContent extends NdPromEntityContent
{
    /** The entity's name in the rule language. */
    String getSrlName();
}
