package com.quarilix.util;

import java.io.Serializable;

/**
 * A value compared by equals, so that serialization can write equal values once.
 */
public interface NdSerializableValue extends Serializable {
}
