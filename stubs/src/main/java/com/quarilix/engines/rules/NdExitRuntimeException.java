/* Stand-in for the rule engine (not rebuilt here): the unchecked form of NdExitException, for exits from places that cannot throw it. */
package com.quarilix.engines.rules;

public class NdExitRuntimeException extends RuntimeException
{
    public NdExitRuntimeException() { super("exit requested"); }
}
