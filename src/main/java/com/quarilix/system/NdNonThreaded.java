package com.quarilix.system;

/**
 * Marks a class that does all its work on its callers' threads and starts none of its own.
 */
public interface NdNonThreaded
{
}
