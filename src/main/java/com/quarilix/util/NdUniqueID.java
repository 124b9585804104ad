package com.quarilix.util;

import java.io.Serializable;

/**
 * An identifier that is compared by value.
 */
public interface NdUniqueID extends Serializable {
}
