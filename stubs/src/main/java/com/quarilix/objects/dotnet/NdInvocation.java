/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** One call on a remote object, run through an NdExceptionConverter. */
public interface NdInvocation {
    Object invoke(Object remoteObject) throws Exception;
}
