/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

import java.util.List;

/**
 * Unlike JSR-94, where these session methods also declare RemoteException, this stub declares only
 * the session and handle exceptions.
 */
public interface StatefulRuleSession extends RuleSession
{
    boolean containsObject(Handle handle) throws InvalidRuleSessionException, InvalidHandleException;

    Handle addObject(Object object) throws InvalidRuleSessionException;

    List addObjects(List objects) throws InvalidRuleSessionException;

    void updateObject(Handle handle, Object newObject) throws InvalidRuleSessionException, InvalidHandleException;

    void removeObject(Handle handle) throws InvalidHandleException, InvalidRuleSessionException;

    List getObjects() throws InvalidRuleSessionException;

    List getHandles() throws InvalidRuleSessionException;

    List getObjects(ObjectFilter filter) throws InvalidRuleSessionException;

    void executeRules() throws InvalidRuleSessionException;

    void reset() throws InvalidRuleSessionException;

    Object getObject(Handle handle) throws InvalidHandleException, InvalidRuleSessionException;
}
