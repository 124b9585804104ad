/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** Runs remote calls; on a JVM the exceptions already are Java exceptions and pass unchanged. */
public class NdExceptionConverter implements DotNETExceptionConverter {
    public Object invoke(DotNETRemoteAction action, Object remoteObject) throws Exception {
        return action.execute(remoteObject);
    }

    public Object invoke(NdInvocation action, Object remoteObject) throws Exception {
        return action.invoke(remoteObject);
    }

    public Object invokeWithArg(NdArgInvocation action, Object remoteObject, Object argument) throws Exception {
        return action.invoke(remoteObject, argument);
    }

    public Object invoke(NdRemoteInvoker invoker, Object remoteObject, Object context) throws Exception {
        return invoker.invoke(remoteObject, context);
    }
}
