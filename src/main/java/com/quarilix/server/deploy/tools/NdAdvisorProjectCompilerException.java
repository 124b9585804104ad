package com.quarilix.server.deploy.tools;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown to indicate that compilation failed.
 */
public class NdAdvisorProjectCompilerException extends NdWrappedException {
    /**
     * Constructs new instance without detail message.
     */
    public NdAdvisorProjectCompilerException() {
    }

    /**
     * Constructs new instance with cause being wrapped.
     */
    public NdAdvisorProjectCompilerException(Throwable pCause) {
        super(pCause);
    }

    /**
     * Constructs new instance with detail message.
     *
     * @param pMessage detail message
     */
    public NdAdvisorProjectCompilerException(String pMessage) {
        // Use this form when there is no underlying exception to wrap.
        super(pMessage);
    }

    /**
     * Constructs new instance with detail message and nested cause.
     *
     * @param pMessage detail message
     * @param pCause   nested cause
     */
    public NdAdvisorProjectCompilerException(String pMessage, Throwable pCause) {
        // Supply both when the message adds context the cause lacks.
        super(pMessage, pCause);
    }
}
