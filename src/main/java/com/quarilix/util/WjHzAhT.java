package com.quarilix.util;

/**
 * The identifier type of rules objects and of rules source serial numbers.
 */
public class WjHzAhT extends UniqueId {

    public WjHzAhT(String name) {
        super(name);
    }
}
