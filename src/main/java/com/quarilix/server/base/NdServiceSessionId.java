package com.quarilix.server.base;

/**
 * Represents an identifier of a service session.
 */
public class NdServiceSessionId implements NdUID {
  ////
  // Private Static Attributes.
  ////
  private static int nextId = 0;  // The identifier that will be used in the next instance of this class.

  ////
  // Private Attributes.
  ////

  private int id;  // The identifier for this instance.

  /**
   * Constructs an instance of this class with the next free identifier.
   */
  public NdServiceSessionId() {
    // Locking on the class stops concurrent constructors from taking the same number. After
    // Integer.MAX_VALUE the counter wraps to negative values.
    synchronized (NdServiceSessionId.class) {
      this.id = nextId++;
    }
  }

  /**
   * Constructs an instance of this class with the given identifier.
   */
  public NdServiceSessionId(int id) {
    // Bypasses the counter, so the result can equal an identifier already handed out by the
    // no-argument constructor.
    this.id = id;
  }

  /**
   * Returns the actual identifier of the instance.
   */
  public int getId() {
    return id;
  }

  /**
   * Returns the hash code for this object.
   */
  public int hashCode() {
    // Equal identifiers give equal hash codes, matching equals.
    return id;
  }

  /**
   * Returns whether this object is equal to another object.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof NdServiceSessionId))
      return false;

    return ((NdServiceSessionId)obj).id == this.id;
  }

  /**
   * Returns a string unique identifier.
   */
  public String getIdentifierString() {
    return Integer.toString(id);
  }

  /**
   * Returns a description of this identifier.
   */
  public String getDescription() {
    StringBuffer ret = new StringBuffer(NdStrings.formatOne("ServiceSessionIdMsg", Integer.toString(id)));

    return ret.toString();
  }
}
