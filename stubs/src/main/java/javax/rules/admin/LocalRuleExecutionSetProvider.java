/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

/** Creates rule execution sets from local, non-serializable sources. */
public interface LocalRuleExecutionSetProvider
{
    RuleExecutionSet createRuleExecutionSet(InputStream in, Map properties) throws RuleExecutionSetCreateException, IOException;

    RuleExecutionSet createRuleExecutionSet(Reader reader, Map properties) throws RuleExecutionSetCreateException, IOException;

    RuleExecutionSet createRuleExecutionSet(Object ruleExecutionSetAst, Map properties) throws RuleExecutionSetCreateException;
}
