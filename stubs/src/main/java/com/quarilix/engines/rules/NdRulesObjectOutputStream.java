/* Stand-in for the rule engine (not rebuilt here): the Java object stream that compiled rule agents are written with. */
package com.quarilix.engines.rules;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class NdRulesObjectOutputStream extends ObjectOutputStream
{
    public NdRulesObjectOutputStream(OutputStream out) throws IOException { super(out); }
}
