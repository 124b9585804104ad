/*
 * Runs an object serialization pass whose bytes go to a sink that throws them away, so the pass
 * only records each untagged external class written, keyed by its implementation type. Each class
 * is stored once, and for collection classes their enumeration class is collected too, through a
 * recursive call. copyClassMap hands out a snapshot of what has been gathered, and close replaces
 * the map with an empty one, so the copy has to be taken before closing.
 */
package com.quarilix.server.rules;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.util.NdHashMap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClassCollectingObjectOutputStream extends NdServerRulesObjectOutputStream {

    //
    // NullOutputStream
    //
    private static class NullOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
        }

        @Override
        public void write(byte[] b) throws IOException {
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
        }

        @Override
        public void flush() throws IOException {
        }

        @Override
        public void close() throws IOException {
        }
    }

    //
    // Instance variables
    //
    private NdHashMap externalClassesByType;

    //
    // Private methods
    //
    private void resetClassMap() {
        externalClassesByType = new NdHashMap();
    }

    /**
     * Only the first class seen for a given implementation type is kept. The containsKey test also
     * ends the recursion when an enumeration class has a type that is already collected.
     */
    @Override
    protected void writeUntaggedExternalClass(NdExternalClass externalClass)
            throws IOException {

        // Collect the direct external class and associated enumeration classes if they exist
        NdExternalTypeDescriptor javaClassType = externalClass.getImplementationClass();
        if (!externalClassesByType.containsKey(javaClassType)) {
            // The class is stored before recursing, so a chain of classes that leads back to this
            // type stops at the check above instead of looping.
            externalClassesByType.put(javaClassType, externalClass);

            if (externalClass instanceof NdExternalCollectionClass) {
                NdExternalCollectionClass collectionClass = (NdExternalCollectionClass) externalClass;
                NdExternalEnumerationClass enumerationClass = collectionClass.getEnumerationClass();
                if (enumerationClass != null) {
                    // Collect the enumeration class if there is one
                    if (enumerationClass instanceof NdExternalClass) {
                        writeUntaggedExternalClass((NdExternalClass) enumerationClass);
                    }
                }
            }
        }
    }

    //
    // Constructors
    //
    public ClassCollectingObjectOutputStream(NdExternalClassMapper externalClassMapper)
            throws IOException {
        super(new NullOutputStream(), externalClassMapper);

        // reset the collected class map
        resetClassMap();
    }

    //
    // Public methods
    //
    @Override
    public void close() throws IOException {
        // reset the collected class map
        resetClassMap();

        // The map is replaced before the stream closes, so a copyClassMap call after close returns
        // an empty table.
        super.close();
    }

    public Hashtable copyClassMap() {
        // The capacity follows the current entry count but never drops below 1. For example, 0
        // collected classes gives a capacity of 1, and 7 gives 7.
        Hashtable classMap = new Hashtable(Math.max(externalClassesByType.size(), 1));
        for (Enumeration enumClasses = externalClassesByType.keys(); enumClasses.hasMoreElements();) {
            Object key = enumClasses.nextElement();

            // Entries are copied into a new table, so later writes to this stream do not change
            // the returned table. The key and value objects themselves are shared, not cloned.
            classMap.put(key, externalClassesByType.get(key));
        }

        return classMap;
    }

    @Override
    public boolean isAnalyzing() {
        // This is always true for this stream, marking the pass as analysis rather than real
        // output.
        return true;
    }
}
