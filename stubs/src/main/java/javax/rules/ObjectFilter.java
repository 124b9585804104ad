/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public interface ObjectFilter
{
    /** Returns the object to keep, or null to drop it. */
    Object filter(Object object);

    void reset();
}
