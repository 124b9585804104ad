/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

import java.util.List;

public interface StatelessRuleSession extends RuleSession
{
    List executeRules(List inputObjects) throws InvalidRuleSessionException;

    List executeRules(List inputObjects, ObjectFilter filter) throws InvalidRuleSessionException;
}
