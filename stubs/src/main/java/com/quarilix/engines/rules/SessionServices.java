/* Stand-in for the rule engine (not rebuilt here): what a script context asks of its host while it runs: answers to prompts and printed output. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdValueException;

import java.util.Vector;

public interface SessionServices
{
    /** The answer to a prompt for a value of the type, optionally one of auxiliaryValues. */
    Object promptValue(String name, NdType type, Vector auxiliaryValues) throws NdValueException;

    void print(String message);
}
