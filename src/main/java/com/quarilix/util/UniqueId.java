package com.quarilix.util;

/**
 * An identifier given by a string, e.g. a configuration name: ids of equal strings are equal, and
 * toString() gives the string back.
 */
public class UniqueId implements NdUniqueID {

    private final String id;

    public UniqueId(String id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return (o instanceof UniqueId) && ((UniqueId) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
