/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** Runs remote calls, turning the exceptions of a .NET host into Java ones. */
public interface DotNETExceptionConverter {
    Object invoke(DotNETRemoteAction action, Object remoteObject) throws Exception;
}
