package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.javax.rules.admin.NdRuleExecutionSet;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.local.NdLocalServerException;

import java.util.LinkedList;
import java.util.List;

import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleRuntime;
import javax.rules.StatelessRuleSession;

public class NdStatelessRuleSession extends NdRuleSession implements StatelessRuleSession {

    private String      returnType = null;
    /**
     * Instantiates the rule session and resets the engine.
     * @throws InvalidRuleSessionException if the rule session cannot be initialized
     */
    public NdStatelessRuleSession(NdRuleExecutionSetMetadata metadata, NdRuleExecutionSet ruleSet, String entryPointName)
                                                                       throws InvalidRuleSessionException {
        super(metadata, ruleSet, entryPointName);
        resolveEntryPoint();
    }

    /**
     * Determine if the 'entryPointName' variable passed into the constructor is in the list of service names.
     * If it is not, then the method will throw appropriate exception. 
     * @throws InvalidRuleSessionException if the provided entry point (service name) is not in the list of the services
     */
    private void resolveEntryPoint() throws InvalidRuleSessionException {
        int j;
        boolean entryPointFound = false;
        boolean serviceFound = false;
        NdServiceConfig[] rulesServiceConfig;
        NdDeployRulesServiceEntryPointConfig[] entryPointConfig;
        NdSrlInvocationFunctional invokerObj = null;
        // Look through the configured entry points and compare them
        // to the entryPointName variable which was passed in to the constructor
        try {
            rulesServiceConfig  = super._ruleSet.getServerConfig().getServiceConfig();
            for (int u = 0; u < rulesServiceConfig.length; u++) {
                // Only the service whose name equals the rule set's name is searched for the entry
                // point.
                if (super._ruleSet.getName().equals(rulesServiceConfig[u].getName())) {
                    serviceFound = true;
                    NdSrlFunctional extractor = null;
                    // We have the service, now get the service's entry points
                    entryPointConfig = ((NdDeployRulesServiceConfig)rulesServiceConfig[u]).getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
                    for (j = 0; j < entryPointConfig.length; j++) {
                        invokerObj = entryPointConfig[j].getSrlInvocationFunctional();
                        if (invokerObj != null) {
                            invokerObj.getSrlArgumentType();
                            // returnType is overwritten for every entry point examined. After the
                            // break it belongs to the matched entry point, either the invoker's
                            // declared return type or the extractor's name.
                            returnType = invokerObj.getSrlReturnType();
                        } else {
                            extractor = entryPointConfig[j].getSrlResultExtractorFunctional();
                            if (extractor != null) {
                                returnType = extractor.getSrlName();
                            }
                        }
                        String entry = entryPointConfig[j].getEntryPointId();
                        if (super._entryPoint != null && entry != null && 
                            super._entryPoint.equals(entry)) {
                            entryPointFound = true;
                            break;
                        }
                    }
                    // Runs for the matched service even when no entry point matched, using the
                    // last entry point's invoker and extractor.
                    determineExtractor(invokerObj, extractor);
                    if (entryPointFound) {
                        break;
                    }
                }
            }
            if (!serviceFound) {
                throw new InvalidRuleSessionException(NdStrings.getString("ServiceNameNotFound"));
            } else if (!entryPointFound) {
                throw new InvalidRuleSessionException(NdStrings.getString("FunctionInvokerParameter"));
            }
	        }
        catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndse);
        }
    }

    /**
     *  Executes rules with the specified objects and returns a list containing any result objects. 
     * @param inputObjects the list of objects to be asserted or inserted in the rule session
     * @return a list of result objects
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public List executeRules(List inputObjects) throws InvalidRuleSessionException {

        List result = new LinkedList();
        Object objsToAdd[] = new Object[inputObjects.size()];

        try {
            // Each call creates a new engine session, so no state carries over between calls. It
            // is terminated and destroyed only when execution succeeds.
            createNewSession();

            for (int x = 0; x < objsToAdd.length; x++) {
                objsToAdd[x] = inputObjects.get(x); 
            }
            // Without an extractor the engine returns an Object[] whose elements are copied into
            // the result in order.
            if (!super._extractor) {
	            Object[] res = (Object[])executeRules(super._session, objsToAdd);
                for (int j = 0; j < res.length; j++) {
                    result.add(res[j]);
                }
	    	}
	        else {
	            Object obj = null;
	            obj = executeRules(super._session, objsToAdd);
                // With an extractor a single value is returned. It is added only when the entry
                // point's return type is known and not "void", so a void entry point yields an
                // empty list.
                if (returnType != null && !returnType.equals("void"))
                    result.add(obj);
	                }
            super._session.terminateSession();
            super._session.destroySession();
	        return result;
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
    } // executeRules

    /**
     *  Executes rules and returns only the result objects that match
     *  the information held by the specified ObjectFilter.
     * @param inputObjects The list of objects to be asserted or inserted in the rule session
     * @param oFilter the ObjectFilter
     * @return a list of result objects
     * @throws InvalidRuleSessionException if a rule session error occurs
     */
    public List executeRules(List inputObjects, ObjectFilter oFilter) throws InvalidRuleSessionException {
        return applyObjectFilter(executeRules(inputObjects), oFilter);
    }

    public int getType() throws InvalidRuleSessionException {
        return RuleRuntime.STATELESS_SESSION_TYPE;
    }

    /**
     *  Releases this rule session and releases all associated resources.
     * @throws InvalidRuleSessionException If a rule session error occurs 
     */
    public void release() throws InvalidRuleSessionException {
    	super.release();
    }

    public void reset() throws InvalidRuleSessionException {
        try {
            // Unlike the stateful session, there is no aborted flag here, so terminateSession is
            // always called first.
            super._session.terminateSession();
	        super._session.destroySession();
	        super._session = null;
            createNewSession();
        }
        catch (NdLocalServerException ndlse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndlse);
        }
        catch (NdServiceSessionException ndsse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndsse);
        }
        catch (NdServiceException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), ndse);
        }
        catch (NdServerException ndse) {
            throw new InvalidRuleSessionException(NdStrings.getString("ReleaseFailed"), ndse);
        }
    }

}
