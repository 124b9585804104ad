package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.server.config.NdFactory;

/**
 * <p>
 * Implementation of NdFactory specific for NdCredentialsProvider objects.
 * </p>
 */
public class NdWorkspaceCredentialsProviderFactory extends NdFactory {

	/**
	 * Creates a new NdWorkspaceCredentialsProviderFactory object.
	 */
	public NdWorkspaceCredentialsProviderFactory() {
		super();
	}

	/**
	 * Creates a new NdWorkspaceCredentialsProviderFactory object.
	 * 
	 * @param aClassName
	 *            Variable for aClassName to set.
	 */
	public NdWorkspaceCredentialsProviderFactory(String aClassName) {
		super(aClassName);
	}

	/**
	 * Creates a new NdWorkspaceCredentialsProviderFactory object.
	 * 
	 * @param aClassName
	 *            Variable for aClassName to set.
	 * @param aArguments
	 *            Variable for aArguments to set.
	 */
	public NdWorkspaceCredentialsProviderFactory(String aClassName, Object[] aArguments) {
		super(aClassName, aArguments);
	}

	/**
	 * Creates a new NdWorkspaceCredentialsProviderFactory object.
	 * 
	 * @param aFactory
	 *            Variable for aFactory to set.
	 */
	public NdWorkspaceCredentialsProviderFactory(NdWorkspaceCredentialsProviderFactory aFactory) {
		// Copies the class name and arguments of another factory of the same kind.
		super(aFactory);
	}

	/**
	 * Creates a new instance of NdCredentialsProvider.
	 * 
	 * @return the new instance of NdCredentialsProvider.
	 */
	public NdCredentialsProvider newWorkspaceCredentialsProvider() {
		// The cast fails with ClassCastException when the configured class does not produce an
		// NdCredentialsProvider.
		return (NdCredentialsProvider) newInstance();
	}
}
