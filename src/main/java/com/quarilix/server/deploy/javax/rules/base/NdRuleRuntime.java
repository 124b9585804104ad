/*
 * Creates rule sessions by resolving a URI through the rule administrator and wrapping the
 * execution set it finds in a stateful or stateless session. setRuleAdministrator must run before
 * any other method, because both lookups and getRegistrations dereference the administrator field.
 * The service provider calls it when it creates the runtime.
 */
package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.server.deploy.javax.rules.admin.NdRuleAdministrator;
import com.quarilix.server.deploy.javax.rules.admin.NdRuleExecutionSet;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleSession;
import javax.rules.RuleSessionCreateException;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.admin.RuleExecutionSet;

public class NdRuleRuntime implements RuleRuntime {
	private NdRuleAdministrator ruleAdministrator;

	public RuleSession createRuleSession(final String uri, final Map properties, final int sessionType) throws RuleSessionTypeUnsupportedException, RuleSessionCreateException,
	                                                                                                           RuleExecutionSetNotFoundException, RemoteException {
		// The lookup runs first, so an unknown URI fails with RuleExecutionSetNotFoundException
		// before the session type is checked.
		return newRuleSession(lookupRuleExecutionSet(uri), uri, properties, sessionType);
	}

	private RuleSession newRuleSession(final RuleExecutionSet set, final String uri, final Map properties, final int sessionType) throws RuleSessionTypeUnsupportedException,
	                                                                                                                                      RuleSessionCreateException,
	                                                                                                                                      RemoteException {
		// Metadata takes the set's name and description before the caller's properties are handed
		// to replaceProperty. That hand-off comes ahead of session construction, so the session
		// constructor reads the caller's entryPoint property. The casts require an
		// NdRuleExecutionSet and a HashMap, or null, as properties; any other Map fails with
		// ClassCastException.
		NdRuleExecutionSetMetadata metadata = new NdRuleExecutionSetMetadata(uri, set.getName(), set.getDescription());
		((NdRuleExecutionSet) set).replaceProperty((HashMap) properties);
		try {
			// Any other sessionType value is rejected with RuleSessionTypeUnsupportedException.
			switch(sessionType) {
				case RuleRuntime.STATEFUL_SESSION_TYPE:
					return new NdStatefulRuleSession(metadata, (NdRuleExecutionSet) set, uri);
				case RuleRuntime.STATELESS_SESSION_TYPE:
					return new NdStatelessRuleSession(metadata, (NdRuleExecutionSet) set, uri);
				default:
					throw new RuleSessionTypeUnsupportedException(NdStrings.getString("UnknownSessionType"));
			}
		} catch(InvalidRuleSessionException e) {
			throw new RuleSessionCreateException(NdStrings.getString("InitializationFailed"), e);
		}
	}

	public List getRegistrations() throws RemoteException {
		return ruleAdministrator.getRegistrations();
	}

	private RuleExecutionSet lookupRuleExecutionSet(final String uri) throws RuleExecutionSetNotFoundException, RemoteException {
		RuleExecutionSet set = ruleAdministrator.lookup(uri);
		// A null result means no set is registered under that URI; the URI itself becomes the
		// exception message.
		if(set == null) {
			throw new RuleExecutionSetNotFoundException(uri);
		}
		return set;
	}

	public void setRuleAdministrator(final NdRuleAdministrator administrator) {
		ruleAdministrator = administrator;
	}
}
