/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** One call on a remote object, run through a DotNETExceptionConverter. */
public interface DotNETRemoteAction {
    Object execute(Object remoteObject) throws Exception;
}
