/* Stand-in for the rule engine (not rebuilt here): presents a product scope to the library loading context (which imports the same way in every scope). */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.ScopeDescriptor;

public class ScopeDescriptorAdapter implements ScopeDescriptor
{
    public ScopeDescriptorAdapter(ScopeDescriptor scope) { }
}
