package com.quarilix.server.deploy.tools;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Unexpected runtime compiler exception.
 */
public class NdAdvisorProjectCompilerRuntimeException extends NdWrappedRuntimeException {
    /**
     * Constructs new instance without detail message.
     */
    public NdAdvisorProjectCompilerRuntimeException() {
    }

    /**
     * Constructs new instance with cause being wrapped.
     */
    public NdAdvisorProjectCompilerRuntimeException(Throwable pCause) {
        super(pCause);
    }

    /**
     * Constructs new instance with detail message.
     *
     * @param pMessage detail message
     */
    public NdAdvisorProjectCompilerRuntimeException(String pMessage) {
        // Use this form when there is no underlying exception to wrap.
        super(pMessage);
    }

    /**
     * Constructs new instance with detail message and nested cause.
     *
     * @param pMessage detail message
     * @param pCause   nested cause
     */
    public NdAdvisorProjectCompilerRuntimeException(String pMessage, Throwable pCause) {
        // Supply both when the message adds context the cause lacks.
        super(pMessage, pCause);
    }
}
