/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

public interface NdExternalMethod extends NdExternalMember, NdExternalMethodSignature {
    NdExternalTypeDescriptor getReturnType();

    NdExternalParameter[] getParameters();

    /** The invoker that runs this method; fails when the method is not bound to an implementation. */
    NdExternalMethodInvoker getRuntimeBinding() throws NdObjectModelNotBoundException;
}
