/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public interface RuleExecutionSetMetadata
{
    String getUri();

    String getName();

    String getDescription();
}
