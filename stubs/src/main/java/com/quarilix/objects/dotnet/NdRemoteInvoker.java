/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** One call on a remote object with a context value, run through an NdExceptionConverter. */
public interface NdRemoteInvoker {
    Object invoke(Object remoteObject, Object context) throws Exception;
}
