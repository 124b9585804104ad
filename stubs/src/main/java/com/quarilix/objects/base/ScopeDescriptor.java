/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Names the product scope a project is loaded in (e.g. "nd.server.rules"). */
public interface ScopeDescriptor {
}
