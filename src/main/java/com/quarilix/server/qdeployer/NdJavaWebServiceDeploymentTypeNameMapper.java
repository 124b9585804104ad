package com.quarilix.server.qdeployer;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;

/** 
 *  Used to map java type names into deployer type names for web service driven deployments.
 */
public class NdJavaWebServiceDeploymentTypeNameMapper extends NdJavaDeploymentTypeNameMapper {

   /** 
    * Constructor.
    * <MT>Mod Threaded</MT>
 
    * @param config Configuration.
    */
    public NdJavaWebServiceDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config) {
        super(config);
    }

   /** 
    * Returns the name of the deployment type for the given value.
    * <MT>Stateless</MT>
    * 
    * @param o Value.
    * return Deployment type name for the value.
    */
    @Override
    public String getDeploymentTypeName(Object o) {
        // A String value is taken to be a deployment type name already and is returned unchanged.
        // Without this check the superclass would cast it to Class and throw ClassCastException.
        if (o instanceof String) {
           return (String)o;
        }
        return super.getDeploymentTypeName(o);
    }

   /** 
    * Returns the boxed name of the deployment type for the given value.
    * <MT>Stateless</MT>
    * 
    * @param o Value.
    * return Boxed deployment type name for the value.
    */
    @Override
    public String getBoxedTypeName(Object o) {
        // Same String pass-through as getDeploymentTypeName, for the same reason.
        if (o instanceof String) {
           return (String)o;
        }
        return super.getBoxedTypeName(o);
    }
}
