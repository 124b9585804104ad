/*
 * Checked exception of the deployment manager with a consumed flag. consume and isConsumed
 * delegate to the next wrapped source while that source is a deployment manager exception, checked
 * or runtime. The flag therefore ends up set and read on the innermost exception of such a run.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;

public class NdDeploymentManagerException extends NdWrappedException {

    /**
     * Read and written only when the next source is not a deployment manager exception.
     */
    private boolean consumed;

    public NdDeploymentManagerException() {
        super();
    }

    public NdDeploymentManagerException(Throwable source) {
        super(source);
    }

    public NdDeploymentManagerException(String message) {
        super(message);
    }

    public NdDeploymentManagerException(String message, Throwable source) {
        super(message, source);
    }

    public NdDeploymentManagerException(NdNonJavaException source) {
        super(source);
    }

    public NdDeploymentManagerException(String message, NdNonJavaException source) {
        super(message, source);
    }

    /**
     * Marks the innermost deployment manager exception of the chain, so every wrapper above it
     * reports the same state.
     */
    public void consume() {
        Throwable source = NdWrappedExceptionSupport.getNextSourceThrowable(this);
        if (source instanceof NdDeploymentManagerRuntimeException) {
            ((NdDeploymentManagerRuntimeException)source).consume();
        } else if (source instanceof NdDeploymentManagerException) {
            ((NdDeploymentManagerException)source).consume();
        } else {
            consumed = true;
        }
    }

    /**
     * Follows the same chain as consume, so a flag set through any wrapper is visible through all
     * of them.
     */
    public boolean isConsumed() {
        boolean result;
        Throwable source = NdWrappedExceptionSupport.getNextSourceThrowable(this);
        if (source instanceof NdDeploymentManagerRuntimeException) {
            result = ((NdDeploymentManagerRuntimeException)source).isConsumed();
        } else if (source instanceof NdDeploymentManagerException) {
            result = ((NdDeploymentManagerException)source).isConsumed();
        } else {
            result = consumed;
        }
        return(result);
    }

}
