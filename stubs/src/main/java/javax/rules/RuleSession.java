/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public interface RuleSession
{
    RuleExecutionSetMetadata getRuleExecutionSetMetadata() throws InvalidRuleSessionException;

    int getType() throws InvalidRuleSessionException;

    void release() throws InvalidRuleSessionException;
}
