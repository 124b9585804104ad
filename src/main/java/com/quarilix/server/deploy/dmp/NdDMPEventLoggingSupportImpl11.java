/*
 * Extends the event logging support so that each component context also carries the SOAP operation
 * name and the DMP environment, set after the base fields.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.local.NdLocalServer;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.ComponentContext;

public class NdDMPEventLoggingSupportImpl11 extends NdDMPEventLoggingSupportImpl10 {
	public NdDMPEventLoggingSupportImpl11(final NdLocalServer localServer, final String serviceId, final String serviceType) {
		super (localServer, serviceId, serviceType);
	}
	
	@Override
	protected void populateComponentContext (final DMPContext dmpContext, final String serviceType, final String soapOperationName, final ComponentContext componentContext) {
		super.populateComponentContext (dmpContext, serviceType, soapOperationName, componentContext);

		componentContext.setSoapOperationName(soapOperationName);
		// This environment is the value isPayloadLogged reads when it looks up the ADM log
		// settings.
		componentContext.setDmpEnvironment(DMPContext.getDmpEnvironment());
	}
}
