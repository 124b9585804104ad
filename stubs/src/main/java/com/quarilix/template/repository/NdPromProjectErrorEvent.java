/* Stand-in for the rules repository (not rebuilt here): an error found while working on a project. */
package com.quarilix.template.repository;

import java.util.EventObject;

public class NdPromProjectErrorEvent extends EventObject
{
    private final int severity;
    private final NdRomException exception;

    public NdPromProjectErrorEvent(NdPromProject project, int severity, NdRomException exception)
    {
        super(project);
        this.severity = severity;
        this.exception = exception;
    }

    public int getSeverity()
    {
        return severity;
    }

    public NdRomException getException()
    {
        return exception;
    }
}
