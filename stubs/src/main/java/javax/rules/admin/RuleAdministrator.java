/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface RuleAdministrator
{
    RuleExecutionSetProvider getRuleExecutionSetProvider(Map properties) throws RemoteException;

    LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map properties) throws RemoteException;

    void registerRuleExecutionSet(String uri, RuleExecutionSet set, Map properties) throws RuleExecutionSetRegisterException, RemoteException;

    void deregisterRuleExecutionSet(String uri, Map properties) throws RuleExecutionSetDeregistrationException, RemoteException;

    List getRegistrations() throws RemoteException;
}
