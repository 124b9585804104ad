package com.quarilix.util;

/**
 * An exception that knows the thread it was raised in.
 */
public interface NdLocatedException {

    Thread getSourceThread();
}
