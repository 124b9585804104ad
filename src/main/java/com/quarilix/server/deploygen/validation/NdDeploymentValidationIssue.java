/*
 * Base type for one validation finding: it optionally holds the definition concerned and leaves
 * the wording to subclasses through getMessage, which they build using _toString.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.server.deploygen.definitions.NdConfigDefinition;

public abstract class NdDeploymentValidationIssue
{
    /**
     * Stage labels; the validator passes STEP_REMOTE_DEBUGGING_FILTERING when it skips the
     * session-filter checks.
     */
    public static final int STEP_PROPERTY = 1;
    public static final int STEP_REMOTE_DEBUGGING_FILTERING = 2;
    public static final int STEP_CONFIG = 3;

    private final NdConfigDefinition source;

    protected NdDeploymentValidationIssue() {
        this(null);
    }

    protected NdDeploymentValidationIssue(NdConfigDefinition source) {
        this.source = source;
    }

    public NdConfigDefinition getSource()
    {
        return source;
    }

    public abstract String getMessage();

    /**
     * Strips the package from the runtime class name, e.g. a.b.NdSystemDefinition gives
     * NdSystemDefinition; a name without a dot is returned whole.
     */
    protected String _toString(NdConfigDefinition temp)
    {
        final String cName = temp.getClass().getName();
        final int dotIndx = cName.lastIndexOf('.');
        return dotIndx < 0 ? cName : cName.substring(dotIndx + 1);
    }
}
