package com.quarilix.util;

/**
 * An object with a unique identifier.
 */
public interface NdIdentifiableObject {

    NdUniqueID getUniqueID();
}
