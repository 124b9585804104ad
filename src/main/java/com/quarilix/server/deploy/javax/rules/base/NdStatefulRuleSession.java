package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.engines.rules.NdAdvisorExternalObjectMapper;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.java.NdJavaServiceSession;
import com.quarilix.server.deploy.javax.rules.admin.NdRuleExecutionSet;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.rules.NdRulesServiceAgent;
import com.quarilix.util.NdGUID;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.rules.Handle;
import javax.rules.InvalidHandleException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleRuntime;
import javax.rules.StatefulRuleSession;

/**
 * The internal data structures used by these rule sessions are as follows.  The 
 * <code>_session</code> and  <code>_entryPoint</code> is inherited from the superclass.
 * <p>The <code>handles</code> field maps the <code>NdObject</code> id objects of the session
 * to themselves.
 * <p>The <code>allIds</code> and <code>inIds</code> fields contain id objects.  The <code>allIds</code>
 * field contains all the id objects that were passed in to the session but not yet removed.
 * The <code>inIds</code> field contains all the id objects that were passed in to the session but
 * have not yet triggered a rule execution.
 * <p>When an implementation object is passed to a session, an external object mapper converts it into
 * an <code>NdObject</code>.  The <code>NdObject</code> id is then extracted and saved.
 */
public class NdStatefulRuleSession extends NdRuleSession implements StatefulRuleSession {

    /**
     * Used as a set: each id maps to itself, so containsKey is the membership test and keys()
     * enumerates the live ids.
     */
    private    Hashtable      handles;          // keyed by NdGUID id
    private    Vector         allIds;          // arrays of all NdGUID that jRules was asked to monitor
    /**
     * Only ids added since the last successful executeRules are kept here, and only these are
     * handed to the engine on the next run, so each object is passed in once.
     */
    private    Vector         inputIds;        // arrays of NdGUID that are new since last rule execution
    private    boolean        sessionAborted;  // true if session has been aborted

    /**
     * Set by resolveEntryPoint from the matched entry point. When true, executeRules invokes the
     * entry point and ignores inputIds.
     */
    private    boolean        invokeFunctional;

    /**
     * Instantiates the rule session and resets the engine.
     * @throws InvalidRuleSessionException if the rule session cannot be initialized
     */
    public NdStatefulRuleSession(NdRuleExecutionSetMetadata metadata, NdRuleExecutionSet ruleSet, String entryPointName)
                                                                           throws InvalidRuleSessionException {
        super(metadata, ruleSet, entryPointName);

        // The entry point is resolved before any engine session exists, so a bad entry point fails
        // the constructor without creating one. The collections are built before createNewSession.
        resolveEntryPoint();
        handles = new Hashtable();
        allIds = new Vector();
        inputIds = new Vector();
        sessionAborted = false;

        try {
            // Create a new session
            createNewSession();
        }
        catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndlse);
        }
        catch (NdServiceSessionException ndsse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndsse);
        }
        catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndse);
        }
    }

    /**
     * Determine which entry point will be monitored for rule firing.  Determine which extractor
     * will pull out an SRL object that will be converted into an implementation object.
     * @throws InvalidRuleSessionException if entry point(s) cannot be determined 
     */
    private void resolveEntryPoint() throws InvalidRuleSessionException {
        int j;
        boolean entryPointFound = false;
        NdServiceConfig[] serviceConfig;
        NdDeployRulesServiceEntryPointConfig[] entryPointConfig;
        NdSrlInvocationFunctional funcToGet = null; // returned from getSrlInvocationFunctional
        String[] argumentType = null;
        String[] mappingClass = null;
        // Look through the configured entry points and compare them
        // to the entryPointName variable which was passed in to the constructor
        try {
            serviceConfig = super._ruleSet.getServerConfig().getServiceConfig();
            for (int u = 0; u < serviceConfig.length; u++) {
                NdSrlFunctional extractor = null;  // found in getSrlResultExtractorFunctional
                entryPointConfig = ((NdDeployRulesServiceConfig)serviceConfig[u]).
                                              getDeployRulesServiceClientContextFactory().
                                                  getDeployRulesServiceEntryPointConfig();
                for (j = 0; j < entryPointConfig.length; j++) {
                    funcToGet = entryPointConfig[j].getSrlInvocationFunctional();
                    if (funcToGet != null) {
                        argumentType = funcToGet.getSrlArgumentType();
                        extractor = entryPointConfig[j].getSrlResultExtractorFunctional();
                    }
                    String entry = entryPointConfig[j].getEntryPointId();
                    mappingClass = entryPointConfig[j].getSrlMappingClass();
                    if (super._entryPoint != null && 
                        entry != null && entry.equals(super._entryPoint)) {
                        entryPointFound = true;
                        // A matched entry point with an invocation functional is accepted only if
                        // it takes no arguments, because executeRules invokes it with a null
                        // argument list.
                        if (funcToGet == null ||
                            argumentType == null || argumentType.length == 0)
                            break;
                        else 
                            throw new InvalidRuleSessionException(NdStrings.getString("FunctionInvokerParameter"));
                    }
                }
                // Because of the break, funcToGet and extractor describe the matched entry point
                // once one is found; otherwise they describe the last entry point of this service.
                determineExtractor(funcToGet, extractor);
                if (funcToGet != null)
                    invokeFunctional = true;
                else invokeFunctional = false;
                if (entryPointFound) {
                    break;
                }
            }
            if (!entryPointFound)
    		throw new InvalidRuleSessionException(NdStrings.getString("NoMatchingEntryPoint"));

	    // Mapping class names ending in "]" are array types and are rejected, but only when
	    // objects are fed in directly rather than through an invocation functional.
	    if (!invokeFunctional && mappingClass != null) {
        	for (j = 0; j < mappingClass.length; j++) {
        	    if (mappingClass[j].endsWith("]")) {
        		throw new InvalidRuleSessionException(NdStrings.getString("ArrayObjectNotAllowed"));
        	    }
        	}
        	}    		
	}
        catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndse);
        }
    }

    /**
     * Quietly aborts the underlying session, ignoring exceptions that may be thrown.
     */
    private void abortQuietly() {
        try {
            super._session.abortSession();
            // This flag is set only when abortSession returns normally. release and reset read it
            // to skip terminateSession on an aborted session.
            sessionAborted = true;  
        } catch (NdLocalServerException ndlse) {
        } catch (NdServiceException ndse) {
        }
    }

    /**
     *  Adds an implementation object to the rule session.  Converts the implementation object into an <code>NdObject</code> with
     *  a unique <code>NdGUID</code> id.
     *  @param actObj the implementation object that will be added to the rule session
     *  @throws InvalidRuleSessionException
     */
    public Handle addObject(Object actObj) throws InvalidRuleSessionException {
        // If mapping throws, nothing has been recorded yet, so the three collections stay
        // consistent.
        NdAdvisorExternalObjectMapper oMap = getObjectMapper(super._session);  // get object mapper
        NdObject ndo = oMap.mapInstance(actObj);  // basically converting actObj to a resolved object instance
        NdGUID id = ndo.getUniqueID();
        NdHandle handle = new NdHandle(id);
        // A new id goes into all three collections, so it is tracked and also handed to the engine
        // on the next executeRules.
        handles.put(id, id);
        allIds.add(id);
        inputIds.add(id);
        return handle;
    }

    /**
     *  Adds a list of implementation objects to the rule session.  Converts the implementation object into an <code>NdObject</code> with
     *  a unique <code>NdGUID</code> id.
     *  @param actObjs a list of implementation objects that will be added to the rule session
     *  @return the list of new handles
     *  @throws InvalidRuleSessionException
     */
    public List addObjects(List actObjs) throws InvalidRuleSessionException {
        // This local list shadows the handles field. Objects are added one at a time, so a failure
        // partway leaves the earlier objects in the session.
        List handles = new ArrayList();
        Iterator iterator = actObjs.iterator();
        while (iterator.hasNext()) {
            Object actObj = iterator.next();
            Handle handle = addObject(actObj);
            handles.add(handle);
        }
        return handles;
    }

    /**
     * Clear internal data structures.
     */
    private void clearHandles() {
        handles.clear();
        allIds.clear();
        inputIds.clear();
    }

    /**
     *  Checks if the rule session contains an implementation object.
     *  @param handle the handle of an object
     *  @return a boolean indicating whether the specified implementation object exists in the rule session
     *  @throws InvalidRuleSessionException if a rule session error occurs
     *  @throws InvalidHandleException if the handle is not valid
     */
    public boolean containsObject(Handle handle) throws InvalidRuleSessionException, InvalidHandleException {
        boolean result = false;
        // A null handle throws NullPointerException here, before the instanceof check can report
        // it as invalid.
        synchronized (handle) {
            NdGUID id = null;

            if (handle instanceof NdHandle) {
                id = ((NdHandle)handle).getId();
            }
            else {
                throw new InvalidHandleException(NdStrings.getString("InvalidHandle"));
            }
            result = handles.containsKey(id);
        }
   	return result;
    }

    /**
     *  Executes rules.
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public void executeRules() throws InvalidRuleSessionException {
        try {
        	if (!invokeFunctional) {
		    Object[] objsToAdd = new Object[inputIds.size()];
		    for (int x = 0; x < inputIds.size(); x++) {
		        objsToAdd[x] = getObjectFor((NdGUID)inputIds.elementAt(x));  // map NdGUID to implementation object
		    }
		    // Pass new objects to jRules
		    super.executeRules(super._session, objsToAdd);
		}
		else {
			super._session.invokeSession(super._entryPoint, null);
		}
            // Cleared only after the engine call returns. On failure the session is aborted and
            // the pending ids stay in the list.
            inputIds = new Vector();  // reset the list of new objects (which have now been added to jRules)
        } catch (NdLocalServerException ndlse) {
            // Every failure, including runtime exceptions, aborts the session before it is
            // rethrown as InvalidRuleSessionException.
            abortQuietly();
            throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), ndlse);
        } catch (NdServiceSessionException ndsse) {
            abortQuietly();
            throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), ndsse);
        } catch (NdServiceException ndse) {
            abortQuietly();
            throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), ndse);
        } catch (RuntimeException rte) {
            abortQuietly();
            throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), rte);
        }
    }

    /**
     *  Returns a list of handles for all currently asserted objects in this rule session.  If no objects are asserted, an empty
     * list is returned.
     * @return a list of handles for all objects in the rule session
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public List getHandles() throws InvalidRuleSessionException {
        ArrayList list = new ArrayList();
        for (java.util.Enumeration e = handles.keys() ; e.hasMoreElements() ;) {
            // Each call builds fresh NdHandle objects in Hashtable key order, which is not
            // insertion order.
            list.add(new NdHandle((NdGUID)e.nextElement()));
        }
        return list;
    }

    /**
     * Retrieves the object mapper associated with a <code>NdJavaServiceSession</code>.  The external object mapper
     * enables bi-directional conversion between objects in the rule engine domain and the application domain.
     * @throws InvalidRuleSessionException
     */
    private NdAdvisorExternalObjectMapper getObjectMapper(NdJavaServiceSession session) throws InvalidRuleSessionException {

        try {
            NdRulesServiceAgent rsa = (NdRulesServiceAgent)session.getServiceSessionDeployment().getServiceExecContext().getServiceAgent();
            return rsa.getObjectMapper();
        } catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("UpdateObjectFailed"), ndlse);
        } catch (NdServiceException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("UpdateObjectFailed"), ndse);
        }
    }

    /**
     *  Gets an implementation object associated with a handle.
     * @return an implementation object associated with a handle
     * @throws InvalidHandleException if the handle is invalid
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public Object getObject(Handle handle) throws InvalidHandleException, InvalidRuleSessionException {
        NdGUID id = null;

        if (handle instanceof NdHandle) {
            id = ((NdHandle)handle).getId();
            if (!handles.containsKey(id))
                throw new InvalidHandleException(NdStrings.getString("InvalidHandle"));
        }
        else {
            throw new InvalidHandleException(NdStrings.getString("InvalidHandle"));
        }

        // Returns null instead of throwing when the id no longer resolves to an object.
        return getObjectFor(id);
    }

    /**
     * Gets implementation object associated with a unique <code>NdGUID</code> id.
     */
    private Object getObjectFor(NdGUID oid) throws InvalidRuleSessionException {
        NdObject ndo = (NdObject)getObjectMapper(super._session).getScriptContext().getIdentifiableObject(oid);
        // An id the mapper no longer knows gives null, and so does an object whose implementation
        // lookup throws IllegalArgumentException.
        if (ndo == null)
            return null;
        try {
            return ndo.getImplementationObject();
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    /**
     *  Gets a list containing all the implementation objects currently asserted or inserted in this rule session. If no
     * objects currently exist in the session, an empty list is returned.
     * return a list containing all asserted or inserted objects
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public List getObjects() throws InvalidRuleSessionException {
        List objects = new LinkedList();
        // Objects come back in the order they were added. An id that no longer resolves adds a
        // null entry.
        for (int i = 0; i < allIds.size(); i++) {
            objects.add(getObjectFor((NdGUID)allIds.elementAt(i)));
        }
        return objects;
    }

    /**
     *  Gets a list of objects from the ObjectFilter.
     * @param oFilter the ObjectFilter
     * @return the list of objects in the session that satisfy the ObjectFilter
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public List getObjects(ObjectFilter oFilter) throws InvalidRuleSessionException {
        return applyObjectFilter(getObjects(), oFilter);
    }

    /**
     *  Gets the type of this rule session.
     *  @return 0, the stateful rule session type
     *  @throws InvalidRuleSessionException if a rule session error occurs
     */
    public int getType() throws InvalidRuleSessionException {
    	return RuleRuntime.STATEFUL_SESSION_TYPE;
    }

    /**
     *  Releases this rule session and releases all associated resources.
     *  @throws InvalidRuleSessionException if a rule session error occurs
     */
    public void release() throws InvalidRuleSessionException {
        try {
            // An aborted session is not terminated again, but it is always destroyed.
            if (!sessionAborted)
                super._session.terminateSession();
            super._session.destroySession();
        } catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ReleaseFailed"), ndlse);
        } catch (NdServiceException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ReleaseFailed"), ndse);
        } catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ReleaseFailed"), ndse);
        }
    }

    /**
     *  Performs the remove function.
     */
    private void removeHandle(NdAdvisorExternalObjectMapper oMap, Handle handle) throws InvalidHandleException,
                                                                                 InvalidRuleSessionException {
        synchronized (handle) {
            NdGUID id = null;

            if (handle instanceof NdHandle) {
                id = ((NdHandle)handle).getId();
            }
            else {
                throw new InvalidHandleException(NdStrings.getString("InvalidHandle"));
            }

            // The id leaves all three collections before the lookup. A handle whose object cannot
            // be found is therefore still forgotten when NullHandle is thrown.
            handles.remove(id);
            allIds.remove(id);
            inputIds.remove(id);
            
            Object obj = getObjectFor(id);
            if (obj != null) {
                oMap.unmapInstance(obj);
            }
            
            if (obj == null)
                throw new InvalidHandleException(NdStrings.getString("NullHandle"));
        }
    }

    /**
     *  Removes an implementation object from the rule session.
     *  @param handle the handle of the object to remove
     *  @throws InvalidHandleException if the handle is invalid
     *  @throws InvalidRuleSessionException if a rule session error occurs
     */
    public void removeObject(Handle handle) throws InvalidHandleException, InvalidRuleSessionException {
        try {
	    // This repeats getObjectMapper inline. Its lookup failures are reported as
	    // RemoveObjectFailed instead of UpdateObjectFailed.
	    NdRulesServiceAgent rsa = (NdRulesServiceAgent)super._session.getServiceSessionDeployment().getServiceExecContext().getServiceAgent();
	    NdAdvisorExternalObjectMapper aeom = rsa.getObjectMapper();
            removeHandle(aeom, handle);
        } catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("RemoveObjectFailed"), ndlse);
        } catch (NdServiceException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("RemoveObjectFailed"), ndse);
        }
    } // removeObject

    /**
     *  Resets this rule session.
     * @throws InvalidRuleSessionException if the rule session cannot be reset
     */
    public void reset() throws InvalidRuleSessionException {
    	try {
                if (!sessionAborted)
                    super._session.terminateSession();
	        super._session.destroySession();
	        // If createNewSession fails, _session stays null and the old collections are kept.
	        super._session = null;
                createNewSession();
                sessionAborted = false;
                // The collections are replaced only after the new session exists.
                handles = new Hashtable();
                allIds = new Vector();
                inputIds = new Vector();
        } catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndlse);
        } catch (NdServiceSessionException ndsse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndsse);
        } catch (NdServiceException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndse);
        } catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ReleaseFailed"), ndse);
        }

    }

    /**
     *  Updates a given implementation object.
     * @param handle the handle of the object to update
     * @param newObject the implementation object to update
     * @throws InvalidHandleException if the handle is invalid
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public void updateObject(Handle handle, Object newObject) throws InvalidRuleSessionException, InvalidHandleException {
        synchronized (handle) {
            // removeHandle has already thrown for anything other than an NdHandle, so the cast
            // below cannot fail. The handle lock is re-entered there.
            removeHandle(getObjectMapper(super._session), handle);
            NdAdvisorExternalObjectMapper oMap = getObjectMapper(super._session);  // get external object mapper
            NdObject ndo = oMap.mapInstance(newObject);  // basically converting newObject to a resolved object instance
            NdGUID id = ndo.getUniqueID();
            ((NdHandle)handle).setId(id);
            handles.put(id, id);
            allIds.add(id);
            inputIds.add(id);
        }
    }

}
