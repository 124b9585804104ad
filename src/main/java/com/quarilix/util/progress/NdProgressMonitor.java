package com.quarilix.util.progress;

/**
 * Receives the progress of a long task such as a compilation.
 */
public interface NdProgressMonitor {
}
