package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdStatelessServerDeployment;
import com.quarilix.server.deploy.dmp.NdDMPRuntimeProperties;
import com.quarilix.server.local.NdLocalServerException;

/**
 * Stateless server deployment whose only addition over its parent is loading the DMP runtime
 * properties during initialize(). Every constructor passes its arguments straight to the parent.
 */
public class NdDMPFunctionServerDeployment extends NdStatelessServerDeployment {
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 */
	public NdDMPFunctionServerDeployment() {
	}
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 * @param context A stateless pooled server deployment is not sensitive to any changes in context.
	 * @param factory The configuration factory used to locate and load a previously built server deployment.
	 * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
	 */
	public NdDMPFunctionServerDeployment(Object context, NdServerConfigFactory factory) throws NdLocalServerException {
		// None of the constructors load runtime properties; that waits until initialize() is
		// called.
		super(context, factory);
	}
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 * @param context A stateless pooled server deployment is not sensitive to any changes in context.
	 * @param configLoc The loadable ndconfig location of the server deployment.
	 * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
	 */
	public NdDMPFunctionServerDeployment(Object context, String configLoc) throws NdLocalServerException {
		super(context, configLoc);
	}
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 * @param context A stateless pooled server deployment is not sensitive to any changes in context.
	 * @param configLoc The loadable ndconfig location of the server deployment.
	 * @param overrides Override values for the server deployment configuration (variable or property hash values).
	 * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
	 */
	public NdDMPFunctionServerDeployment(Object context, String configLoc, Object[] overrides) throws NdLocalServerException {
		super(context, configLoc, overrides);
	}
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 * @param context A stateless pooled server deployment is not sensitive to any changes in context.
	 * @param configLocBuffer The loadable ndconfig location of the server deployment.
	 * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
	 */
	public NdDMPFunctionServerDeployment(Object context, StringBuffer configLocBuffer) throws NdLocalServerException {
		super(context, configLocBuffer);
	}
	/**
	 * Creates a NdDMPFunctionServerDeployment object.
	 * Creates a new stateless server deployment for running DM on Demand.
	 * @param context A stateless pooled server deployment is not sensitive to any changes in context.
	 * @param configLocBuffer The loadable ndconfig location of the server deployment.
	 * @param overrides Override values for the server deployment configuration (variable, property, or line hash values).
	 * @throws com.quarilix.server.local.NdLocalServerException if an errors occur.
	 */
	public NdDMPFunctionServerDeployment(Object context, StringBuffer configLocBuffer, Object[] overrides) throws NdLocalServerException {
		super(context, configLocBuffer, overrides);
	}
	/**
	 * Initializes the DM on DEmand server deployment.
	 * @throws com.quarilix.server.local.NdLocalServerException if an initialization error occurs.
	 */
	@Override
	public void initialize() throws NdLocalServerException {
		// The parent initialization runs first. If it throws, the runtime properties are never
		// loaded.
		super.initialize();
		// The class loader comes from the runtime class of this object, so a subclass loaded by
		// another loader resolves the properties through that loader. The second argument is
		// always passed as null here.
		NdDMPRuntimeProperties.loadRuntimeProperties(this.getClass().getClassLoader(), null);
	}
}
