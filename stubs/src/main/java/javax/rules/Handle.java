/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

/** Identifies an object added to a stateful session. */
public interface Handle
{
}
