/* Stand-in for the rule engine (not rebuilt here): how a script context prompts for values and prints. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdValueException;

public interface NdExecutionHandlers
{
    boolean promptBoolean(String promptMessage) throws NdValueException;

    String promptString(String promptMessage) throws NdValueException;

    String promptEnumerationItem(String[] items, String promptMessage) throws NdValueException;

    long promptInteger(String promptMessage) throws NdValueException;

    double promptReal(String promptMessage) throws NdValueException;

    NdObject promptObject(NdType type, String promptMessage) throws NdValueException;

    void print(String message);
}
