package com.quarilix.util;

/**
 * A globally unique identifier: the identifier type of rules objects and of rules source serial
 * numbers.
 */
public class NdGUID extends UniqueId {

    public NdGUID(String name) {
        super(name);
    }
}
