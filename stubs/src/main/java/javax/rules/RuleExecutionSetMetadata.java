/* Stand-in for outside code that is not served by any registry. */
package javax.rules;

public interface RuleExecutionSetMetadata
{
}
