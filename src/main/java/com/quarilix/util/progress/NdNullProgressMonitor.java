package com.quarilix.util.progress;

/**
 * A progress monitor that ignores all progress.
 */
public class NdNullProgressMonitor implements NdProgressMonitor {
}
