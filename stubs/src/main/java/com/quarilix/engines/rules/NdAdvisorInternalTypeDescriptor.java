/* Stand-in for the rule engine (not rebuilt here): base of the descriptors of types defined by a rule project itself. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdInternalTypeDescriptor;

public abstract class NdAdvisorInternalTypeDescriptor extends NdInternalTypeDescriptor
{
}
