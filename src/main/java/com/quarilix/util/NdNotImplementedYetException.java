package com.quarilix.util;

/**
 * Thrown by operations that have no implementation.
 */
public class NdNotImplementedYetException extends RuntimeException {
}
