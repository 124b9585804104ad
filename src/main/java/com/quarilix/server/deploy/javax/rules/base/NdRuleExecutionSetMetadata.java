/*
 * Holds a rule execution set's URI, name and description for a session to report. The
 * package-private constructor means only classes in this package create it.
 */
package com.quarilix.server.deploy.javax.rules.base;

import java.io.Serializable;

import javax.rules.RuleExecutionSetMetadata;

public class NdRuleExecutionSetMetadata implements RuleExecutionSetMetadata, Serializable {
	String uri;
	String name;
	String description;

	NdRuleExecutionSetMetadata(final String uri, final String name, final String description) {
		this.uri = uri;
		this.name = name;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}
}
