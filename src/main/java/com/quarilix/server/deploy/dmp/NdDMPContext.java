package com.quarilix.server.deploy.dmp;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ComponentUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to DMP platform data for the current component, its users, solution and environment.
 */
public interface NdDMPContext {

    /**
     * The service ID used for DM and the property keys for DM
     */
    public static final String DM_DATABASE_SERVICE_ID = "dm-mysql-service";
    public static final String DM_DATABASE_URL = "jdbcUrl";
    public static final String DM_DATABASE_USER = "dbUserName";
    public static final String DM_DATABASE_PASSWORD = "dbPassword";


    Collection<ComponentUser> getComponentUsers();

    /**
     * @return The current component user or the component itself.
     */
    String getUserId();

    /**
     * @return The current component user's display name when available or its email address.
     */
    String getUserName();

    /**
     * @return The current component user email
     */
    String getUserEmail();

    boolean isUserAdministrator();

    boolean isUserApprover();

    boolean isUserDeployer();

    public boolean isUserConfigurer();

    public boolean isUserInRole(String roleName);

    /**
     * @return The number of displayable component users that exists besides the current user.
     */
    int getNumberOfOtherUsers();

    Map<String, Map<String, String>> getUsersComponentRoleInDesingEnv();

    Map<String, List<String>> getUserComponentRolesWithEnvIds();

    /**
     * @return A collection of displayable component user names.
     */
    Collection<String>  getComponentUserNames();

    /**
     * @return The FDS UUID of the business solution
     */
    String  getSolutionUUID();

    /**
     * @return The FDS provider's URL for the selected solution
     */
    String getFicoDriveServiceProviderURL();

    /**
     * @return The FDS instance URL for the selected solution
     */
    String getFicoDriveServiceInstanceURL();

    /**
     * @return the FDS Solution Instance Properties HashMap
     */
    HashMap getFicoDriveProperties();

    /**
     * @return the Shared Service Instance Properties HashMap
     */
    HashMap getSharedServiceInstanceProperties();

    /**
     * @return the Shared Service Resource Instance Properties HashMap
     */
    HashMap getSharedServiceInstanceResourceProperties();

    /**
     * @return The URL for retrieving credentials for the selected shared service instance
     */
    String getURLForSharedServiceInstanceCredentials();

    /**
     * @return environment variable value
     */
    String getEnv(String variableName);

    /**
     * @return organizationId
     */
    String getOrganizationId();

    /**
     * Declared as Object; callers must cast to the mapper type they expect.
     */
    Object getObjectMapper();
    /**
     * @return The List of user roles on this project.
     */
    List getUserComponentRole();

    /**
     * @return The List of user roles on this solution.
     */
    List getUserSolutionRole();

    /**
	 * @return The DMP Scheme, Hostname, and port combination
	 */
    String getComponentURL();

    /**
	 * @return The DMP Scheme, Hostname, and port combination
	 */
    String getComponentURL(boolean secure);

    /**
	 * @return The URL to this modelbuilds wsdl
	 */
    String getComponentWsdlURL();

    /**
	 * @return The URL to this specified modelbuilds wsdl
	 */
    String getComponentWsdlURL(String modelid);

    /**
	 * @return The URL to this specified modelbuilds wsdl
	 */
    String getComponentWsdlURL(String modelid,boolean secure);

    /**
	 * @return The URL of the component's proxy logging endpoint
	 */
    String getComponentLogURL();

    String getScheme();

    String getComponentUUID();

    String getComponentRoleId();

    boolean isSolutionLocked();

    String getDMDatabaseURL();

    String getDMDatabaseUser();

    String getDMDatabasePassword();

    /**
     * @return The JSON string encoded list of all users with their role containing user id, name, email and roleId.
     */

    String getDmpUsers() throws Exception;

    /**
     * @return The JSON Array string encoded list of all roles available to this component instance.
     */

    String getComponentUserRoles() throws Exception;

    /**
     * NdDMComponentFeatureManager reports ADM active only when the ADM toggle is on and this
     * returns true; it is not called while the toggle is off.
     */
    boolean isADMFeatureAvailable();
    /**
     * @return The String UUID for the component instance.
     */
    String getComponentInstanceUUID() throws DMPException;

    /**
     * Returns the current user access token.
     */

    String getUserAccessToken() throws DMPException;
    /**
     * Returns the encoded access token of the component.
     */

    String getComponentAccessToken() throws DMPException;


    /**
     * Check for the FAC Deployment
     * @return if it is a FAC deployment or not
     */

    boolean isHostedOnFAC();


}
