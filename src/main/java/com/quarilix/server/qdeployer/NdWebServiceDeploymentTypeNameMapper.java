/*
 * Resolves type names for web service deployments. A WebServiceDeploymentType is first replaced by
 * its own deployment type; a String is then used directly as the name, and any other value falls
 * back to the Java mapping.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;

public class NdWebServiceDeploymentTypeNameMapper
	extends NdJavaDeploymentTypeNameMapper {

	public NdWebServiceDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config) {
		super(config);
	}

	@Override
	public String getDeploymentTypeName(Object typ) {
		// For a wrapper whose getDeploymentTyp returns "MyType", the result is "MyType"; a null
		// typ fails both checks and goes to the superclass.
		if (typ instanceof WebServiceDeploymentType) {
			typ = ((WebServiceDeploymentType) typ).getDeploymentTyp();
		}
		if (typ instanceof String) {
			return (String) typ;
		} 
	    return super.getDeploymentTypeName(typ);
	}

	@Override
	public String getBoxedTypeName(Object typ) {
		if (typ instanceof WebServiceDeploymentType) {
			typ = ((WebServiceDeploymentType) typ).getDeploymentTyp();
		}
		if (typ instanceof String) {
			return (String) typ;
		} 
	    return super.getBoxedTypeName(typ);
	}

	public interface WebServiceDeploymentType {
		public Object getDeploymentTyp();
	}
}
