/* Stand-in for the rule engine (not rebuilt here): presents a product scope to the library loading context. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.ScopeDescriptor;

public class ScopeDescriptorAdapter implements ScopeDescriptor
{
    private final ScopeDescriptor scope;

    public ScopeDescriptorAdapter(ScopeDescriptor scope) { this.scope = scope; }

    @Override
    public String getName() { return scope.getName(); }
}
