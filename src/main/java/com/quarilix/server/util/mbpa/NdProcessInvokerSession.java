/*
 * Declares a session that takes named arguments, invokes, and returns results by name.
 */
package com.quarilix.server.util.mbpa;

public interface NdProcessInvokerSession
{
    void addArgument(String name, Object value);

    void invoke();

    Object getInvocationResult(String name);

}
