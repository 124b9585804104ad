/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** One call with an argument on a remote object, run through an NdExceptionConverter. */
public interface NdArgInvocation {
    Object invoke(Object remoteObject, Object argument) throws Exception;
}
