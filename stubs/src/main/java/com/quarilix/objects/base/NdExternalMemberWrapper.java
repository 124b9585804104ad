/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A member that stands for another one (for example a method offered under a wrapping class). */
public interface NdExternalMemberWrapper {
    NdExternalMember getWrappedMember();
}
