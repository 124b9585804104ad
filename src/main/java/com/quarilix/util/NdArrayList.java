package com.quarilix.util;

import java.util.ArrayList;

/**
 * An unsynchronized list with the element methods of java.util.Vector.
 */
public class NdArrayList extends ArrayList<Object> {

    public NdArrayList() {
    }

    public NdArrayList(int capacity) {
        super(capacity);
    }

    public void addElement(Object o) {
        add(o);
    }

    /** Removes the first element equal to o; false if there is none. */
    public boolean removeElement(Object o) {
        return remove(o);
    }

    public Object elementAt(int index) {
        return get(index);
    }

    /** Copies the elements into the start of array. */
    public void copyInto(Object[] array) {
        for (int i = 0; i < size(); i++) {
            array[i] = get(i);
        }
    }
}
