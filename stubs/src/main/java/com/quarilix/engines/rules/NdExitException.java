/* Stand-in for the rule engine (not rebuilt here): a script context ended its run because an exit was requested. */
package com.quarilix.engines.rules;

public class NdExitException extends Exception
{
    public NdExitException() { super("exit requested"); }
}
