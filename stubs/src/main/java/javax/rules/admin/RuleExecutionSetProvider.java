/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import org.w3c.dom.Element;

/** Creates rule execution sets from sources that can be passed to a remote administrator. */
public interface RuleExecutionSetProvider
{
    RuleExecutionSet createRuleExecutionSet(Element element, Map properties) throws RuleExecutionSetCreateException, RemoteException;

    RuleExecutionSet createRuleExecutionSet(Serializable ruleExecutionSetAst, Map properties) throws RuleExecutionSetCreateException, RemoteException;

    RuleExecutionSet createRuleExecutionSet(String ruleExecutionSetUri, Map properties) throws RuleExecutionSetCreateException, IOException, RemoteException;
}
