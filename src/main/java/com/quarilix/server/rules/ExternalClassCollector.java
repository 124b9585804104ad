package com.quarilix.server.rules;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Utility class used to collect all the external classes that are used in a
 * project.
 * 
 * <p>
 * 
 * This does <em>not</em> collect external classes that are ONLY referenced by
 * external classes of the aforementioned collection...
 * <p>
 * 
 * For example, if class A (in the collection) has a property of class B, but
 * NO property of class A is of (external) class C BUT an instance of B is of
 * class C then class C will not appear in collection (just class B will).
 * 
 */

public class ExternalClassCollector extends SiPpbaJ {
  /**
   * A java.io.OutputStream that discards all of its output
   */
  private static class NullOutputStream extends OutputStream {
    /**
     * Every write is discarded, so only the classes gathered by SiPpaWF are kept.
     */
    public void write(int b) throws java.io.IOException {
    }

    public void write(byte[] b) throws java.io.IOException {
    }

    public void write(byte[] b, int off, int len) throws java.io.IOException {
    }

    public void flush() throws java.io.IOException {
    }

    public void close() throws java.io.IOException {
    }
  }

  private Hashtable externalClasses;

  private void resetClasses() {
    externalClasses = new Hashtable();
  }

  protected void SiPpaWF(NdExternalClass externalClass) throws IOException {
    NdExternalTypeDescriptor externalTypeDescriptor = externalClass.getImplementationClass();
    // Classes are keyed by implementation type descriptor. The first class seen for a descriptor
    // is kept and later ones are ignored, so element types already seen are not visited again,
    // which also ends cycles.
    if (!externalClasses.containsKey(externalTypeDescriptor)) {
      externalClasses.put(externalTypeDescriptor, externalClass);
      // For a collection class, the element enumeration class is collected too, recursively.
      if (externalClass instanceof NdExternalCollectionClass) {
        NdExternalEnumerationClass elementType = ((NdExternalCollectionClass) externalClass).getEnumerationClass();
        if ((elementType != null) && (elementType instanceof NdExternalClass)) {
          SiPpaWF((NdExternalClass) elementType);
        }
      }
    }
  }

  public ExternalClassCollector(NdExternalClassMapper mapper) throws IOException {
    super(new NullOutputStream(), mapper);
    resetClasses();
  }

  /**
   * Replaces the table rather than clearing it, so a table obtained from getExternalClasses before
   * close keeps its content.
   */
  public void close() throws IOException {
    resetClasses();
    super.close();
  }

  /**
   * Returns the live table, not a copy. Keys are type descriptors and values are the external
   * classes.
   */
  public Hashtable getExternalClasses() {
    return externalClasses;
  }

  public boolean WjHHcxD() {
    return true;
  }
}
