package com.quarilix.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list kept in the natural order of its elements, which must be mutually Comparable.
 */
public class NdArray extends ArrayList<Object> {

    public NdArray() {
    }

    public NdArray(int capacity) {
        super(capacity);
    }

    /** Inserts o at its place in the order, after any equal elements. */
    public void addSorted(Object o) {
        int i = Collections.binarySearch((ArrayList) this, o);
        if (i < 0) {
            i = -i - 1;
        }
        while (i < size() && ((Comparable) get(i)).compareTo(o) == 0) {
            i++;
        }
        add(i, o);
    }

    public void addSorted(Object[] objects) {
        for (Object o : objects) {
            addSorted(o);
        }
    }

    public int count() {
        return size();
    }

    /** Copies the elements into the start of array. */
    public void copyInto(Object[] array) {
        for (int i = 0; i < size(); i++) {
            array[i] = get(i);
        }
    }
}
