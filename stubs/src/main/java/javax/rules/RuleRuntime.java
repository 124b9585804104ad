/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface RuleRuntime
{
    int STATEFUL_SESSION_TYPE = 0;
    int STATELESS_SESSION_TYPE = 1;

    RuleSession createRuleSession(String uri, Map properties, int sessionType) throws RuleSessionTypeUnsupportedException,
        RuleSessionCreateException, RuleExecutionSetNotFoundException, RemoteException;

    /** The URIs of the registered rule execution sets. */
    List getRegistrations() throws RemoteException;
}
