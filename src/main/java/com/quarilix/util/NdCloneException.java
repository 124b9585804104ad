package com.quarilix.util;

/**
 * Failure while copying session state.
 */
public class NdCloneException extends NdWrappedException {

    public NdCloneException(Throwable source) {
        super(source);
    }
}
