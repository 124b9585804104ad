/*
 * Base for the stateful and stateless javax.rules sessions. It fixes the entry point to invoke
 * when it is built, holds the engine service session that runs rules, and offers shared helpers to
 * execute rules and filter result lists. The entry point comes from the set's entryPoint property
 * or, when that is absent, from the first entry point of the first service in the set's server
 * configuration. executeRules takes the service session as an argument, while createNewSession and
 * setSession fill the shared session field.
 */
package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.java.NdJavaServiceSession;
import com.quarilix.server.deploy.javax.rules.admin.NdRuleExecutionSet;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.local.NdLocalServerException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleSession;

public abstract class NdRuleSession implements RuleSession {
	private RuleExecutionSetMetadata ruleExecutionSetMetadata;
	/**
	 * Entry point ID passed to each invokeSession call made through executeRules; the constructor
	 * always sets it.
	 */
	protected String _entryPoint;
	protected NdJavaServiceSession _session;
	protected NdRuleExecutionSet _ruleSet;
	/**
	 * Becomes true once determineExtractor sees an extractor or globals; nothing in this class
	 * sets it back to false.
	 */
	protected boolean _extractor = false;

	protected NdRuleSession(final NdRuleExecutionSetMetadata metadata, final NdRuleExecutionSet set, final String uri) throws InvalidRuleSessionException {
		ruleExecutionSetMetadata = metadata;
		_ruleSet = set;
		_entryPoint = (String) _ruleSet.getProperty("entryPoint");
		if(_entryPoint == null) {
			// the entry point wasn't specified as a property, so take the first entry point of the first service in the server config and use its id
			NdServiceConfig serviceConfig = null;
			try {
				// Index 0 selects the first service; a server exception here means the session
				// cannot be set up and is reported with the ResetFailed message.
				serviceConfig = _ruleSet.getServerConfig().getServiceConfig(0);
			} catch(NdServerException e) {
				throw new InvalidRuleSessionException(NdStrings.getString("ResetFailed"), e);
			}
			// The casts assume the first service is a deploy-rules service whose first entry point
			// is an NdServiceEntryPointConfig; any other type fails with ClassCastException.
			_entryPoint = ((NdServiceEntryPointConfig) ((NdDeployRulesServiceConfig) serviceConfig)
			    .getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig(0)).getEntryPointId();
		}
	}

	protected List applyObjectFilter(final List list, final ObjectFilter filter) {
		List filtered = new LinkedList();
		Iterator iterator = list.iterator();

		// A null filter returns the same list rather than a copy, so callers get the original
		// list.
		if(filter == null) {
			return list;
		}

		while(iterator.hasNext()) {
			Object filteredObject = filter.filter(iterator.next());
			// Objects the filter maps to null are dropped, and non-null results are kept even if
			// they differ from the input; for example, a String filter over a String and an
			// Integer yields just the String.
			if(filteredObject != null) {
				filtered.add(filteredObject);
			}
		}

		return filtered;
	}

	protected void createNewSession() throws NdLocalServerException, NdServiceSessionException, NdServiceException {
		// Each call replaces the held session with a new one created on the set's server under the
		// set's name.
		_session = _ruleSet.getServer().createSession(_ruleSet.getName());
	}

	/**
	 * Sets the flag when either argument is non-null; when both are null it leaves the current
	 * value as it was.
	 */
	protected void determineExtractor(final NdSrlInvocationFunctional extractor, final NdSrlFunctional globals) {
		if(extractor != null) {
			_extractor = true;
		}
		if(extractor == null && globals != null) {
			_extractor = true;
		}
	}

	/**
	 * Invokes the fixed entry point on the session passed in, which need not be the held one; all
	 * three engine failure types become InvalidRuleSessionException with the ExecuteFailed
	 * message.
	 */
	protected Object executeRules(final NdJavaServiceSession session, final Object data[]) throws InvalidRuleSessionException {
		try {
			return session.invokeSession(_entryPoint, data);
		} catch(NdLocalServerException e) {
			throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), e);
		} catch(NdServiceSessionException e) {
			throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), e);
		} catch(NdServiceException e) {
			throw new InvalidRuleSessionException(NdStrings.getString("ExecuteFailed"), e);
		}
	}

	public RuleExecutionSetMetadata getRuleExecutionSetMetadata() throws InvalidRuleSessionException {
		return ruleExecutionSetMetadata;
	}

	/**
	 * Synchronized on this object together with setSession, so a session stored by one thread is
	 * visible to another thread reading through these accessors.
	 */
	public synchronized NdJavaServiceSession getSession() {
		return _session;
	}

	public abstract int getType() throws InvalidRuleSessionException;

	/**
	 * Does nothing here; the held session is left as it is.
	 */
	public void release() throws InvalidRuleSessionException {
	}

	public synchronized void setSession(final NdJavaServiceSession session) {
		_session = session;
	}
}
