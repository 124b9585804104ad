/* Stand-in for the rule engine (not rebuilt here): one message of a compilation. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public class NdCompilationMessage implements Serializable
{
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final int severity;
    private final String text;

    public NdCompilationMessage(int severity, String text)
    {
        this.severity = severity;
        this.text = text;
    }

    public int getSeverity() { return severity; }

    public String getText() { return text; }

    @Override
    public String toString() { return (severity == ERROR ? "error: " : "warning: ") + text; }
}
