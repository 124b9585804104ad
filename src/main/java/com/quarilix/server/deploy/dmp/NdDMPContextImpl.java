/*
 * Answers questions about the current DMP request: who the user is and which roles they hold,
 * which solution and component are running, which shared S3 and database services are bound, and
 * which URLs the app and its WSDL are reached at. Most methods read DMPContext.getContext() on
 * each call, so results follow the calling request. Remote lookups go through fetchResponseJson,
 * which uses createRestClient to send a GET with the user token or a fallback client token, then
 * writes the unwrapped response back to JSON; each caller re-reads that JSON into its own model
 * type with newMapper. The static fields cachedComponentRoleId and hostedOnFac are filled once and
 * then shared by every instance, while dmDatabaseService caches per instance. Most failures are
 * rethrown wrapped in NdWrappedRuntimeException, but the database getters return null instead.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.context.ComponentContext;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.context.DMPUserPrincipal;
import com.fico.dmp.context.SecurityContext;
import com.fico.dmp.context.ServerContext;
import com.fico.dmp.context.web.wsdl.UtilSolutionId;
import com.fico.dmp.context.web.wsdl.WsdlUtilException;
import com.fico.dmp.core.DMPClient;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ComponentRole;
import com.fico.dmp.manager.model.ComponentUser;
import com.fico.dmp.manager.model.ComponentUserRole;
import com.fico.dmp.manager.model.ComponentUserRoleAssignment;
import com.fico.dmp.manager.model.ServiceInstance;
import com.fico.dmp.manager.model.Solution;
import com.fico.dmp.manager.model.SolutionUser;
import com.fico.dmp.manager.model.SolutionUserRole;
import com.fico.dmp.manager.model.SolutionUserRoleAssignment;
import com.fico.dmp.rest.client.DMPResponseWrapper;
import com.fico.dmp.rest.client.DMPRestClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * DMP Context Implementation
 */
public class NdDMPContextImpl implements NdDMPContext {
	
    private static final String LOCALHOST_ADDRESS = "localhost:8080"; // LOCAL DEVELOPMENT

    
    /**
     * Environment ids and the keys of the per-user role map
     */
    private static final String GLOBAL_ENV_ID = "global";
    /**
     * Matched against the env ids of a role assignment to decide whether its roles apply to the
     * design environment; the role getters compare against the same literal "design".
     */
    private static final String DESIGN_ENV_ID = "design";
    /**
     * Key under which getUsersComponentRoleInDesingEnv stores the winning role value in each
     * user's inner map.
     */
    private static final String ROLE_KEY = "role";
    /**
     * Key under which the same inner map records whether the winning role came from a design
     * assignment or a global one.
     */
    private static final String ENV_ID_KEY = "envId";
    /**
     * Static, so it is shared by all instances and never keyed by solution or component; it stays
     * null when no matching component role is found, and then the next call repeats the REST
     * lookup.
     */
    private static String cachedComponentRoleId = null; // REST API is called only on a first time call

    /**
     * Runtime info REST path
     */
    private static final String RUNTIME_INFO_PATH = "/rest/dmp/runtime/info";

    /**
     * HTTP Status code for a successful request
     */
    private static final int HTTP_OK_STATUS = 200;
    
    /**
     * Local logger
     */
    private static final NdLogger LOGGER = NdLog4JConsoleFactory.getLogger(NdDMPContextImpl.class.getName());
    /**
     * Tri-state cache: null means not yet checked, and once set to true or false it is never
     * reset, even when false came from an exception.
     */
    private static Boolean hostedOnFac = null;
    
    /**
     * Per-instance cache for the database service; a lookup that finds nothing leaves it null, so
     * the search runs again on the next call.
     */
    private ServiceInstance dmDatabaseService = null;

    /**
     * Prefixes the formatted path with the manager URL for the given mode. Example:
     * "rest/dmp/runtime/components/%s/users" with id "C" yields the manager URL followed directly
     * by "rest/dmp/runtime/components/C/users", with no separator added here.
     */
    private static String buildUrl(boolean absolutePath, String pathFormatter, Object... args) throws DMPException {
        return NdDMPUtil.getManagerUrl(absolutePath) + String.format(pathFormatter, args);
    }

    /**
     * Shorthand for the absolute manager URL; every manager REST lookup here uses it except
     * getDmpUsers, which builds its own non-absolute URL.
     */
    private static String buildManagerUrl(String pathFormatter, Object... args) throws DMPException {
        return buildUrl(true, pathFormatter, args);
    }

    /**
     * Returns the users of the component in the current context, as fetched fresh from the manager
     * on each call.
     */
    @Override
    public Collection<ComponentUser> getComponentUsers() {
        return fetchComponentUsers(DMPContext.getContext());
    }

    /**
     * Reads the component UUID before the try, so a null context or component context throws
     * NullPointerException unwrapped; every failure inside the try, from the GET to parsing, is
     * wrapped.
     */
    private Collection<ComponentUser> fetchComponentUsers(DMPContext context) {
        final String componentId = context.getComponentContext().getComponentUUID();
        final Collection<ComponentUser> users;
        try {
            // The type reference only shapes the REST client's wrapper; list elements stay generic
            // maps and are converted to ComponentUser by the second mapping step below.
            final TypeReference<DMPResponseWrapper<List<Object>>> typeRef = new TypeReference<DMPResponseWrapper<List<Object>>>() {};
            final String responseJson = fetchResponseJson(buildManagerUrl("rest/dmp/runtime/components/%s/users", componentId), typeRef);
            final ObjectMapper objectMapper = newMapper();
            // The re-serialized JSON list is read as a collection of ComponentUser with the
            // lenient mapper, so unknown fields in the user records are ignored.
            users = objectMapper.readValue(responseJson,objectMapper.getTypeFactory().constructCollectionType(Collection.class, ComponentUser.class));
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
        return users;
    }

    /**
     * Lists user names in the order the fetched collection yields them; a user without a name
     * contributes a null entry, and runtime failures from the fetch propagate unchanged.
     */
    @Override
    public Collection<String> getComponentUserNames() {
        final DMPContext context = DMPContext.getContext();

        final List<String> userNames = new ArrayList<>();

        final Collection<ComponentUser> users;
        try {
            users = fetchComponentUsers(context);

        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
        for (ComponentUser componentUser : users) {
            userNames.add(componentUser.getUserName());
        }
        return userNames;
    }

    /**
     * Package-private, so instances can only be created from within this package.
     */
    NdDMPContextImpl() {
    }

    /**
     * Walks context, security context and principal, returning null as soon as any link is
     * missing; no remote call is made.
     */
    @Override
    public String getUserId() {
        final DMPContext dmpContext = DMPContext.getContext();
        String userId = null;

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                final DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    userId = dmpUserPrincipal.getUserId();
                }

            }
        }

        return userId;
    }

    /**
     * Same null-safe walk as getUserId, returning the principal's display name instead of its id.
     */
    @Override
    public String getUserName() {
        String userName = null;
        final DMPContext dmpContext = DMPContext.getContext();

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                final DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    userName = dmpUserPrincipal.getName();
                }

            }
        }

        return userName;
    }

    /**
     * Same null-safe walk, returning the principal's email, or null when any link is missing.
     */
    @Override
    public String getUserEmail() {
        String userEmail = null;
        final DMPContext dmpContext = DMPContext.getContext();

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                final DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    userEmail = dmpUserPrincipal.getEmail();
                }

            }
        }
        return userEmail;
    }

    /**
     * Passes the role value string of ComponentUserRole to the principal's own check; the
     * approver, deployer and configurer variants below do the same with their roles.
     */
    @Override
    public boolean isUserAdministrator() {
        return isUserInRole(ComponentUserRole.COMPONENT_ADMIN.getValue());
    }

    @Override
    public boolean isUserApprover() {
        return isUserInRole(ComponentUserRole.COMPONENT_APPROVER.getValue());
    }

    @Override
    public boolean isUserDeployer() {
        return isUserInRole(ComponentUserRole.COMPONENT_DEPLOYER.getValue());
    }

    @Override
    public boolean isUserConfigurer() {
        return isUserInRole(ComponentUserRole.COMPONENT_CONFIGURER.getValue());
    }

    /**
     * Unlike the getters above it checks nothing for null: a missing context, security context or
     * principal raises NullPointerException inside the try, which reaches the caller wrapped.
     */
    @Override
    public boolean isUserInRole(String roleName) {
        final DMPContext context = DMPContext.getContext();

        try {
            return context.getSecurityContext().getUserPrincipal().isUserInRole(roleName);
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Counts all component users minus one, treating the caller as one of them; an empty user list
     * yields -1.
     */
    @Override
    public int getNumberOfOtherUsers() {
        final DMPContext context = DMPContext.getContext();

        final Collection<ComponentUser> users;
        try {
            users = fetchComponentUsers(context);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }

        return users.size() - 1;
    }

    /**
     * Resolves the solution id by a fallback chain: the component context's solution UUID, then
     * the CLIENT_ID environment variable, then an id parsed from the request URI; a null context
     * returns null.
     */
    static String resolveSolutionUuid(DMPContext context) {

        String solutionUuid = null;

        if (context != null) {
            ComponentContext componentContext = context.getComponentContext();
            if (componentContext != null) {
                solutionUuid = componentContext.getSolutionUUID();
            }
        
            //Solution not deployed via FAC (legacy app) is the fallback
            if (solutionUuid == null) {
                //First check if ENV var exists
                solutionUuid = DMPContext.getEnv("CLIENT_ID");

                //ENV didn't contain the solutionId (legacy app) so get it from the URI
                if (solutionUuid == null) {
                    // The web context is not checked for null, so a context without one throws
                    // here when both earlier sources are empty.
                    final String requestUri = context.getWebContext().getRequestURI();
                    try {
                        if (requestUri != null) {
                            // If extraction throws, the assignment never happens and the result
                            // stays null.
                            solutionUuid = UtilSolutionId.extractSolutionID(requestUri);
                        }
                    } catch (WsdlUtilException e) {
                        // ignore because the solution id won't always be in the URI
                    }
                }
            }
        }
        return solutionUuid;
    }

    /**
     * Resolves against the context of the current call on each invocation; nothing is cached.
     */
    @Override
    public String getSolutionUUID() {
        return resolveSolutionUuid(DMPContext.getContext());
    }

    /**
     * Returns the provider URL of the shared S3 "solutionData" instance, or null when no such
     * instance is listed.
     */
    @Override
    public String getFicoDriveServiceProviderURL() {
        final ServiceInstance serviceInstance = findSharedServiceInstance();
        return serviceInstance != null ? serviceInstance.getServiceProvider().getUrl() : null;
    }

    @Override
    public String getFicoDriveServiceInstanceURL() {
        // Returns the URL of the S3 "solutionData" instance itself rather than its provider, or
        // null when none is listed.
        final ServiceInstance serviceInstance = findSharedServiceInstance();
        return serviceInstance != null ? serviceInstance.getUrl() : null;
    }

    /**
     * Returns the instance's "resource" option cast to HashMap; a value of another map type throws
     * ClassCastException, and a missing key gives null.
     */
    @Override
    public HashMap getFicoDriveProperties() {
        HashMap properties = null;
        final ServiceInstance serviceInstance = findSharedServiceInstance();
        if (serviceInstance != null) {
            properties = (HashMap) serviceInstance.getOptions().get("resource");
        }
        return properties;
    }

    /**
     * Takes the first listed service whose provider type, trimmed, is exactly "S3" and whose
     * service id is "solutionData"; a null context returns null, and a service with a null
     * provider or type throws an exception that reaches the caller wrapped.
     */
    private ServiceInstance findSharedServiceInstance() {
        ServiceInstance ret = null;
        final DMPContext context = DMPContext.getContext();

        if (context != null) {
            try {
                Collection<ServiceInstance> services = context.getComponentContext().listServices();
                if (services != null) {
                    for (ServiceInstance l : services) {
                        //check for a S3
                        if ("S3".equals(l.getServiceProvider().getType().trim())) {
                            //now let's check for a ServiceId
                            if ("solutionData".equals(l.getServiceId())) {
                                //found the S3 bucket we want
                                ret = l;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return ret;
    }

    /**
     * Joins the S3 provider URL, with a slash appended if missing, and the serviceInstanceId from
     * the shared properties. Example: provider "p" and id "42" give
     * "p/rest/service/tenantshared/42". A missing provider, missing properties or a non-string id
     * gives null; the service list is searched twice, once here and once inside the properties
     * fetch.
     */
    @Override
    public String getURLForSharedServiceInstanceCredentials() {
        String URLForCreds = null;
        String fireServiceProviderURL = getFicoDriveServiceProviderURL();

        if (fireServiceProviderURL != null && !fireServiceProviderURL.endsWith("/")) {
            fireServiceProviderURL = fireServiceProviderURL + "/";
        }
        String serviceInstanceId = null;

        final HashMap fireProperties = getSharedServiceInstanceProperties();
        if (fireProperties != null){
            final Object serviceInstanceIdObj = fireProperties.get("serviceInstanceId");
            serviceInstanceId = serviceInstanceIdObj instanceof String ? (String)serviceInstanceIdObj : null;
        }

        if (fireServiceProviderURL != null && serviceInstanceId != null) {
            URLForCreds = fireServiceProviderURL + "rest/service/tenantshared/" + serviceInstanceId;
        }

        return URLForCreds;
    }

    /**
     * Fetches "api/shared" under the S3 instance URL, adding a slash first if needed, and reads
     * the JSON into a HashMap; no instance means null without any request, and any failure is
     * wrapped.
     */
    @Override
    public HashMap getSharedServiceInstanceProperties() {
        HashMap serviceInstanceProperties = null;
        String fireUrl = getFicoDriveServiceInstanceURL();
        if (fireUrl != null) {
            if (!fireUrl.endsWith("/")) {
                fireUrl = fireUrl + "/";
            }
            try {
                final TypeReference<DMPResponseWrapper<Map<String, Object>>> typeRef = new TypeReference<DMPResponseWrapper<Map<String, Object>>>() {};
                final String responseJson = fetchResponseJson(fireUrl + "api/shared", typeRef);
                if (responseJson != null) {
                    serviceInstanceProperties = newMapper().readValue(responseJson, HashMap.class);
                }
            } catch (Exception e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        
        return serviceInstanceProperties;
    }

    /**
     * Get service instance resource properties
     */
    @Override
    public HashMap getSharedServiceInstanceResourceProperties() {
    	// Fetches the shared properties again on every call and returns their "resource" entry
    	// cast to HashMap, or null when the properties or the entry are absent.
    	HashMap serviceProps = getSharedServiceInstanceProperties();
    	HashMap resourceProperties = null;
    	if(serviceProps != null) {
    		resourceProperties = (HashMap)serviceProps.get("resource");
    	}
    	return resourceProperties;
    }
    
    /**
     * Get an environment property by name.
     * 
     * @param name Name
     * @return Environment property string representation
     */
    @Override
    public String getEnv(String name) {
        // Delegates straight to DMPContext.getEnv; no context is needed for this lookup.
        return DMPContext.getEnv(name);
    }

    /**
     * Same null-safe walk as getUserId, returning the principal's organization id.
     */
    @Override
    public String getOrganizationId() {
        final DMPContext dmpContext = DMPContext.getContext();
        String organizationId = null;

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                final DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    organizationId = dmpUserPrincipal.getOrganizationId();
                }

            }
        }

        return organizationId;
    }

    /**
     * Hands back the context's own mapper typed as Object; it is not one of the lenient mappers
     * built by newMapper.
     */
    @Override
    public Object getObjectMapper() {
        return DMPContext.getObjectMapper();
    }

    /**
     * Builds, per user name, a map holding at most the highest-ranked role and where it came from,
     * using assignments aimed at design or at no env (global). Example: assignments [deployer on
     * design] and [admin on no env] give role admin with envId global, since rank 3 beats rank 0.
     * Comparison is strict and unknown roles rank -1, so a user holding only unknown roles keeps
     * an empty map; a repeated user name overwrites the earlier entry.
     */
    @Override
    public Map<String, Map<String, String>> getUsersComponentRoleInDesingEnv() {
        final Map<String, Map<String, String>> roles = new HashMap<>();
        final Collection<ComponentUser> users;
        try {
            users = fetchComponentUsers(DMPContext.getContext());

            //Loop thru the users
            if (users != null) {
                for (ComponentUser user : users) {
                    boolean noRoleAssignments = true;
                    //Plain old user role
                    final Map<String, String> userRole = new HashMap<>();
                    // Inserted before any role is found, so every fetched user appears in the
                    // result even with an empty inner map.
                    roles.put(user.getUserName(), userRole);

                    //User role assignments
                    //Unable to code to the interface because the interface differ's between DMP versions
                    String methodName = "getRoleAssignments";
                    Method getRoleAssignmentsMethod = null;
                    try {
                        // Looked up by reflection so the code runs against ComponentUser classes
                        // that lack the method; a missing method is caught below and leads to the
                        // plain-roles fallback.
                        getRoleAssignmentsMethod = user.getClass().getMethod(methodName);

                        if (getRoleAssignmentsMethod != null) {
                            final List<?> userRoleAssignments = (List<?>) getRoleAssignmentsMethod.invoke(user);
                            if (userRoleAssignments != null) {
                                for (int i = 0; i < userRoleAssignments.size(); i++) {
                                    // Each element is cast to ComponentUserRoleAssignment; any
                                    // other element type throws ClassCastException, which is
                                    // wrapped at the end.
                                    final ComponentUserRoleAssignment roleAssignment = (ComponentUserRoleAssignment) userRoleAssignments.get(i);
                                    //Get the list of roles from this assignment
                                    final List<ComponentUserRole> assignedRoles = roleAssignment.getUserRoles();
                                    //Get the list of environments associated with this assignment
                                    final List<String> envIds = roleAssignment.getEnvIds();

                                    // Any non-empty role list counts as an assignment, even one
                                    // aimed only at other envs such as "prod", so its presence
                                    // alone disables the plain-roles fallback.
                                    if (assignedRoles != null && assignedRoles.size() > 0) {
                                        noRoleAssignments = false;
                                        //Loop thru the assigned roles
                                        for (ComponentUserRole assignedRole : assignedRoles) {
                                            // The design test runs first, so an assignment listing
                                            // design together with other envs is credited to
                                            // design, not global.
                                            if (envIds != null && envIds.contains(DESIGN_ENV_ID)) {
                                                //Keep the highest role for the design env.
                                                if (roleRank(assignedRole.getValue()) > roleRank(userRole.get(ROLE_KEY))) {
                                                    userRole.put(ROLE_KEY, assignedRole.getValue());
                                                    userRole.put(ENV_ID_KEY, DESIGN_ENV_ID);
                                                }
                                            } else if (envIds == null || envIds.size() == 0) {
                                                //No environments associated with the assignment, so it applies to all environments (global)
                                                if (roleRank(assignedRole.getValue()) > roleRank(userRole.get(ROLE_KEY))) {
                                                    userRole.put(ROLE_KEY, assignedRole.getValue());
                                                    userRole.put(ENV_ID_KEY, GLOBAL_ENV_ID);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        //This is not the DMP you are looking for...
                    }

                    //If no role assignments were found fall back to the plain roles
                    if (noRoleAssignments) {
                        // Reached only when no assignment carried roles; plain roles have no env
                        // ids, so each one is recorded as global.
                        methodName = "getRoles";
                        Method getRolesMethod = null;
                        try {
                            getRolesMethod = user.getClass().getMethod(methodName);
                            if (getRolesMethod != null) {
                                final List<ComponentUserRole> assignedRoles = (List<ComponentUserRole>) getRolesMethod.invoke(user);
                                if (assignedRoles != null) {
                                    //Loop thru the assigned roles
                                    for (int i = 0; i < assignedRoles.size(); i++) {
                                        // The qualified receiver is the same instance as an
                                        // unqualified call; the rank comparison matches the one
                                        // used for assignments.
                                        if (NdDMPContextImpl.this.roleRank(assignedRoles.get(i).getValue()) > roleRank(userRole.get(ROLE_KEY))) {
                                            userRole.put(ROLE_KEY, assignedRoles.get(i).getValue());
                                            userRole.put(ENV_ID_KEY, GLOBAL_ENV_ID);
                                        }
                                    }
                                }
                            }
                        } catch (NoSuchMethodException ex) {
                            //This is not the DMP you are looking for...
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Reflection failures such as InvocationTargetException, as well as casting and fetch
            // errors, all leave the method wrapped here.
            throw new NdWrappedRuntimeException(e);
        }
        return roles;
    }

    //In the role hierarchy the higher the index the greater the privileges the role has
    private static String[] ROLE_HIERARCHY = {
        ComponentUserRole.COMPONENT_DEPLOYER.getValue(),
        ComponentUserRole.COMPONENT_APPROVER.getValue(),
        ComponentUserRole.COMPONENT_CONFIGURER.getValue(),
        ComponentUserRole.COMPONENT_ADMIN.getValue()
    };

    /**
     * Returns the role's index in ROLE_HIERARCHY, where deployer is 0, approver 1, configurer 2
     * and admin 3; null or unlisted roles give -1. Example: the approver value yields 1, so it
     * outranks deployer but loses to admin.
     */
    private int roleRank(String role) {
        int rank = -1;
        if (role != null) {
            for (int i = 0; i < ROLE_HIERARCHY.length; i++) {
                if (ROLE_HIERARCHY[i].equals(role)) {
                    rank = i;
                    break;
                }
            }
        }
        return rank;

    }

    /**
     * Scans the same hierarchy and returns true exactly when roleRank would return 0 or more; null
     * gives false.
     */
    private boolean isKnownRole(String role) {
        boolean isKnownRole = false;
        if (role != null) {
            for (int i = 0; i < ROLE_HIERARCHY.length; i++) {
                if (ROLE_HIERARCHY[i].equals(role)) {
                    isKnownRole = true;
                    break;
                }
            }
        }
        return isKnownRole;

    }

    /**
     * For the current user only, maps each role value to the env ids it is assigned on, preserving
     * insertion order. Roles are not ranked or filtered, and ids can repeat. Example: [admin on
     * dev, test] then [admin on no env] gives admin mapped to [dev, test, global]. If no user name
     * equals the current user id, the result is empty.
     */
    @Override
    public Map<String, List<String>> getUserComponentRolesWithEnvIds() {
        final Map<String, List<String>> roles = new LinkedHashMap<>();
        final Collection<ComponentUser> users;
        try {
            final DMPContext context = DMPContext.getContext();
            final String userId = getUserId();

            ComponentUser cUser = null;
            users = fetchComponentUsers(context);

            //Loop thru the users
            if (users != null) {
                for (ComponentUser user : users) {
                    // Compares the user name with the principal's user id; a null id matches
                    // nobody, and a user with a null name throws NullPointerException, which is
                    // wrapped.
                    if (user.getUserName().equals(userId)) {
                        cUser = user;
                        break;
                    }
                }
            }

            //Collect rest of the role info.
            if (cUser != null) {
                boolean noRoleAssignments = true;
                //User role assignments
                //Unable to code to the interface because the interface differ's between DMP versions
                String methodName = "getRoleAssignments";
                Method getRoleAssignmentsMethod = null;
                try {
                    getRoleAssignmentsMethod = cUser.getClass().getMethod(methodName);

                    if (getRoleAssignmentsMethod != null) {
                        final List<?> userRoleAssignments = (List<?>) getRoleAssignmentsMethod.invoke(cUser);
                        if (userRoleAssignments != null) {
                            for (int i = 0; i < userRoleAssignments.size(); i++) {
                                final ComponentUserRoleAssignment roleAssignment = (ComponentUserRoleAssignment) userRoleAssignments.get(i);
                                //Get the list of roles from this assignment
                                final List<ComponentUserRole> assignedRoles = roleAssignment.getUserRoles();
                                //Get the list of environments associated with this assignment
                                final List<String> envIds = roleAssignment.getEnvIds();

                                // As in the per-user method, any assignment with roles disables
                                // the fallback, whatever its env ids.
                                if (assignedRoles != null && !assignedRoles.isEmpty()) {
                                    noRoleAssignments = false;
                                    //Loop thru the assigned roles
                                    for (ComponentUserRole assignedRole : assignedRoles) {
                                        if (roles.get(assignedRole.getValue()) == null) {
                                            roles.put(assignedRole.getValue(), new ArrayList<>());
                                        }
                                        // Null or empty env ids mean the assignment applies
                                        // everywhere, recorded as the single id "global".
                                        if (envIds != null && !envIds.isEmpty()) {
                                            roles.get(assignedRole.getValue()).addAll(envIds);
                                        } else {
                                            roles.get(assignedRole.getValue()).add(GLOBAL_ENV_ID);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    //This is not the DMP you are looking for...
                }

                //If no role assignments were found fall back to the plain roles
                if (noRoleAssignments) {
                    // Fallback for users without role assignments: each plain role is listed with
                    // the single env "global".
                    methodName = "getRoles";
                    Method getRolesMethod = null;
                    try {
                        getRolesMethod = cUser.getClass().getMethod(methodName);
                        if (getRolesMethod != null) {
                            final List<ComponentUserRole> assignedRoles = (List<ComponentUserRole>) getRolesMethod.invoke(cUser);
                            if (assignedRoles != null) {
                                //Loop thru the assigned roles
                                for (int i = 0; i < assignedRoles.size(); i++) {
                                    if (roles.get(assignedRoles.get(i).getValue()) == null) {
                                        roles.put(assignedRoles.get(i).getValue(), new ArrayList<>());
                                    }
                                    roles.get(assignedRoles.get(i).getValue()).add(GLOBAL_ENV_ID);
                                }
                            }
                        }
                    } catch (NoSuchMethodException ex) {
                        //This is not the DMP you are looking for...
                    }
                }
            }

        } catch (Exception e) {
            // Every failure, including reflection and casting errors, reaches the caller wrapped.
            throw new NdWrappedRuntimeException(e);
        }
        return roles;
    }

    /**
     * Fetches the current user's record for this component and returns role values in a Vector.
     * The base role is added first, non-empty assignments replace it with their design or global
     * roles, and when no assignment has roles the reflected plain roles replace it. Example: base
     * admin, no assignments, plain roles [deployer] gives [deployer].
     */
    @Override
    public List getUserComponentRole() {
        try {
            final String componentId = DMPContext.getContext().getComponentContext().getComponentUUID();
            final String componentInstanceUrl = buildManagerUrl("rest/dmp/runtime/components/%s/users", componentId);
            final TypeReference<DMPResponseWrapper<Map<Object, ComponentUser>>> typeRef = new TypeReference<DMPResponseWrapper<Map<Object, ComponentUser>>>() {};
            final String responseJson = fetchResponseJson(componentInstanceUrl + "/" + getUserId(), typeRef);
            // A raw Vector, so callers receive an untyped list of role value strings.
            final List roles = new Vector();

            // A null or blank response body yields an empty list instead of a parse error.
            if (responseJson == null || responseJson.trim().equals("")) {
                return roles;
            }
            final ComponentUser user = newMapper().readValue(responseJson, ComponentUser.class);

            // The base role survives only when no assignment carries roles and the plain-roles
            // lookup is missing or returns null.
            if (user.getRole() != null) {
                roles.add(user.getRole().getValue());
            }

            boolean noRoleAssignments = true;

            //User role assignments
            List<?> userRoleAssignments = user.getRoleAssignments();
            if (userRoleAssignments != null) {
                for (int i = 0; i < userRoleAssignments.size(); i++) {
                    final ComponentUserRoleAssignment roleAssignment = (ComponentUserRoleAssignment) userRoleAssignments.get(i);
                    //Get the list of roles from this assignment
                    final List<ComponentUserRole> assignedRoles = roleAssignment.getUserRoles();
                    //Get the list of environments associated with this assignment
                    final List<String> envIds = roleAssignment.getEnvIds();

                    if (assignedRoles != null && !assignedRoles.isEmpty()) {
                        // The list is cleared at the first non-empty assignment, so the result
                        // holds the design or global roles of all such assignments. Example:
                        // [admin, global] then [deployer, env "prod"] gives [admin].
                        //Role assignments replace the roles collected so far
                        if (noRoleAssignments) {
                            roles.clear();
                        }
                        noRoleAssignments = false;

                        //Loop thru the assigned roles
                        for (ComponentUserRole role : assignedRoles) {
                            //Keep roles that are global or assigned to the design env
                            if (envIds == null || envIds.isEmpty() || envIds.contains("design")) {
                                roles.add(role.getValue());
                            }
                        }
                    }
                }
            }

            // Reached only when no assignment had roles; the plain roles clear the base role only
            // if the method exists and returns a non-null list.
            if (noRoleAssignments) {
                try {
                    String methodName = "getRoles";
                    List<?> assignedRoles = null;
                    // Role assignments are read by a direct call above, but plain roles are still
                    // looked up by reflection so a user class without getRoles leaves the base
                    // role in place.
                    Method getRolesMethod = user.getClass().getMethod(methodName);

                    if (getRolesMethod != null) {
                        assignedRoles = (List<?>) getRolesMethod.invoke(user);

                        if (assignedRoles != null) {
                            //No role assignments, so the plain roles replace the base role
                            roles.clear();

                            //Loop thru the assigned roles
                            for (Object role : assignedRoles) {
                                roles.add(((ComponentUserRole) role).getValue());
                            }
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    //This is not the DMP you are looking for...
                }
            }
            return roles;

        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Same algorithm as getUserComponentRole for the solution user record under
     * solutions/{solution UUID}/users/{user id}. Unlike the component version, it has no early
     * return for a blank response, so a blank body reaches the parser and fails there, wrapped.
     */
    @Override
    public List getUserSolutionRole() {
        try {
            final String solutionId = DMPContext.getContext().getComponentContext().getSolutionUUID();
            final String componentInstanceUrl = buildManagerUrl("rest/dmp/runtime/solutions/%s/users", solutionId);
            final TypeReference<DMPResponseWrapper<Map<Object, SolutionUser>>> typeRef = 
                    new TypeReference<DMPResponseWrapper<Map<Object, SolutionUser>>>() {};
            final String responseJson = fetchResponseJson(componentInstanceUrl + "/" + getUserId(), typeRef);
            // The unwrapped response is re-read as one SolutionUser with the lenient mapper.
            final SolutionUser user = newMapper().readValue(responseJson, SolutionUser.class);
            final List roles = new Vector();

            if (user.getRole() != null) {
                roles.add(user.getRole().getValue());
            }

            boolean noRoleAssignments = true;

            //User role assignments
            List<?> userRoleAssignments = user.getRoleAssignments();
            if (userRoleAssignments != null) {
                for (int i = 0; i < userRoleAssignments.size(); i++) {
                    final SolutionUserRoleAssignment roleAssignment = (SolutionUserRoleAssignment) userRoleAssignments.get(i);
                    //Get the list of roles from this assignment
                    final List<SolutionUserRole> assignedRoles = roleAssignment.getUserRoles();
                    //Get the list of environments associated with this assignment
                    final List<String> envIds = roleAssignment.getEnvIds();

                    if (assignedRoles != null && !assignedRoles.isEmpty()) {
                        // Same replacement rule as the component version: the design or global
                        // roles of every non-empty assignment are kept.
                        //Role assignments replace the roles collected so far
                        if (noRoleAssignments) {
                            roles.clear();
                        }
                        noRoleAssignments = false;

                        //Loop thru the assigned roles
                        for (SolutionUserRole role : assignedRoles) {
                            //Keep roles that are global or assigned to the design env
                            if (envIds == null || envIds.isEmpty() || envIds.contains("design")) {
                                roles.add(role.getValue());
                            }
                        }
                    }
                }
            }

            // Fallback to the reflected plain roles when no assignment carried roles; a null list
            // keeps the base role.
            if (noRoleAssignments) {
                try {
                    String methodName = "getRoles";
                    List<?> assignedRoles = null;
                    Method getRolesMethod = user.getClass().getMethod(methodName);

                    if (getRolesMethod != null) {
                        assignedRoles = (List<?>) getRolesMethod.invoke(user);

                        if (assignedRoles != null) {
                            //No role assignments, so the plain roles replace the base role
                            roles.clear();

                            //Loop thru the assigned roles
                            for (Object role : assignedRoles) {
                                roles.add(((SolutionUserRole) role).getValue());
                            }
                        }
                    }
                } catch (NoSuchMethodException ex) {
                    //This is not the DMP you are looking for...
                }
            }
            return roles;

        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Non-local variant: the host comes from DMP_APP_URL or the server's app DNS, never from the
     * localhost constant.
     */
    @Override
    public String getComponentURL() {
        return getComponentURL(false);
    }

    @Override
    public String getComponentURL(boolean isLocal) {
        String url = null;
        final DMPContext context = DMPContext.getContext();
        if (context != null) {
            final ServerContext serverContext = context.getServerContext();

            if (serverContext != null) {
                String appUrl = isLocal ? LOCALHOST_ADDRESS : DMPContext.getEnv("DMP_APP_URL");
                String dns;

                // An empty DMP_APP_URL counts as unset and falls through to the server's app DNS.
                if (appUrl != null && appUrl.length() > 0) {
                    //If the URL starts with an http[s]:// scheme strip that off
                    dns = stripScheme(appUrl);
                } else {
                    // The app DNS is used as given; if it already has a scheme, withScheme leaves
                    // it unchanged.
                    dns = serverContext.getAppDNS();
                }

                //add the scheme
                url = withScheme(dns, isLocal);
            }
        }

        return url;
    }

    /**
     * If app is run on localhost then always use http.
     */
    private String withScheme(String hostname, boolean isLocal) {
        String url = hostname;

        if (hostname != null) {
            String lHost = hostname.toLowerCase();
            //Check if the hostname already contains a scheme
            if (!lHost.startsWith("http://") && !lHost.startsWith("https://")) {
                //default scheme
                String scheme = "http";
                String dmpManagerUrl = DMPContext.getEnv("DMP_MANAGER_URL");
                //if running on localhost then regardless of dmp-manager scheme use http
                if (dmpManagerUrl != null && dmpManagerUrl.length() > 0 && dmpManagerUrl.toLowerCase().startsWith("https://") && !isLocal) {
                    scheme = "https";
                }
                //prepend scheme to hostname
                url = scheme + "://" + hostname;
            }
        }

        return url;
    }

    /**
     * Separator searched for by stripScheme; its length sets where the host part starts.
     */
    private static final String SCHEME_SPLITTER = "://";

    private static String stripScheme(String url) {
        String dns = url;
        if (url != null) {
            int schemeIndex = url.indexOf(SCHEME_SPLITTER);
            if (schemeIndex > 0) {
                dns = url.substring(schemeIndex + SCHEME_SPLITTER.length());// begin at the char after ://
            }
        }
        return dns;
    }
    
    /**
     * Builds DMP_MANAGER_URL + "/rest/dmp/runtime/components/{component}/instances/{instance}".
     * Example: manager "M", component "C", instance "I" give
     * "M/rest/dmp/runtime/components/C/instances/I". Without the env variable it returns an empty
     * string, never null.
     */
    private String buildInstanceUrl(ComponentContext componentContext){
        String instanceUrl = new String();
        String managerUrl = DMPContext.getEnv("DMP_MANAGER_URL");
        if (managerUrl != null){
            instanceUrl = managerUrl +
                    "/rest/dmp/runtime/components/" +
                    componentContext.getComponentUUID() + "/instances/"+
                    componentContext.getComponentInstanceUUID();
        }
        return instanceUrl;
    }

    /**
     * Uses the default service name and the non-local component URL.
     */
    @Override
    public String getComponentWsdlURL() {
        return getComponentWsdlURL(null);
    }

    /**
     * Non-local form of the named-service lookup.
     */
    @Override
    public String getComponentWsdlURL(String serviceName) {
        return getComponentWsdlURL(serviceName, false);
    }
    @Override
    public String getComponentWsdlURL(String serviceName, boolean isLocal) {
        String url = null;
        String componentUrl = getComponentURL(isLocal);
        if(componentUrl != null){
            String dsName = "DecisionExecutor";
            if(serviceName != null) {
                dsName = NdRmaServiceDeploymentBuilder.stripWhitespace(serviceName);
            }
            String solutionId = getEnv("DMP_SOLUTION_UUID");
            if(!componentUrl.endsWith("/")){
                componentUrl = componentUrl + "/";
            }
            if(solutionId != null){
                url = componentUrl + dsName + "/RmaDynamicWebService/solutionid/" + solutionId + "?wsdl";
            } else {
                url = componentUrl + dsName + "/RmaDynamicWebService/solutionid?wsdl";
            }
        }
        return url;
    }

    /**
     * Appends "/serverlog?numLines=10000" to the instance URL; the length test turns the empty URL
     * produced when DMP_MANAGER_URL is unset into null. A null context throws NullPointerException
     * unwrapped.
     */
    @Override
    public String getComponentLogURL(){
        String componentLogUrl = null;
        final DMPContext context = DMPContext.getContext();
        final ComponentContext componentContext = context.getComponentContext();
        if (componentContext != null){
            String instanceUrl = buildInstanceUrl(componentContext);
            if (instanceUrl != null && instanceUrl.length() >0){
                componentLogUrl = instanceUrl + "/serverlog?numLines=10000";
            }
        }
        return componentLogUrl;
    }

    /**
     * Only a null env value falls back to "https"; an empty string is returned as-is. This default
     * is separate from withScheme, which defaults to http.
     */
    @Override
    public String getScheme() {
        String defaultSoapProtocol = DMPContext.getEnv("DMP_DEFAULT_SOAP_PROTOCOL");
        if(defaultSoapProtocol == null){
            defaultSoapProtocol = "https";
        }
        return defaultSoapProtocol;
    }

    /**
     * A null context throws NullPointerException; a missing component context gives null.
     */
    @Override
    public String getComponentUUID() {
        String componentUuid = null;
        final DMPContext context = DMPContext.getContext();
        final ComponentContext componentContext = context.getComponentContext();
        if (componentContext != null) {
            componentUuid = componentContext.getComponentUUID();
        }
        return componentUuid;
    }

    /**
     * Fetches the solution and caches the role id of the first component role whose component id
     * equals this component's. Once found, the value is returned from the static cache for every
     * later call, from any instance and any context. When nothing matches, null is returned and
     * nothing is cached.
     */
    @Override
    public String getComponentRoleId() {

        if (cachedComponentRoleId != null) {
            return cachedComponentRoleId;
        }

        final DMPContext context = DMPContext.getContext();
        final String solutionId = context.getComponentContext().getSolutionUUID();
        final String componentId = context.getComponentContext().getComponentUUID();
        Solution solution = null;
        try {
            final TypeReference<DMPResponseWrapper<Map<String, Object>>> typeRef = new TypeReference<DMPResponseWrapper<Map<String, Object>>>() {};
            final String responseJson = fetchResponseJson(buildManagerUrl("rest/dmp/runtime/solutions/%s", solutionId), typeRef);
            final ObjectMapper objectMapper = newMapper();
            solution = objectMapper.readValue(responseJson,objectMapper.getTypeFactory().constructType(Solution.class));
            if (null != solution) {
            	// A solution whose component-role list is null throws here, and the exception
            	// reaches the caller wrapped.
            	for (ComponentRole component : solution.getComponentRoles()) {
                    if (componentId.equals(component.getComponentId())){
                    	cachedComponentRoleId = component.getRoleId();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }

        return cachedComponentRoleId;
    }

    /**
     * Null-safe only for the component context; a null DMP context throws NullPointerException.
     */
    @Override
    public String getComponentInstanceUUID() {
        String componentInstanceUuid = null;
        final DMPContext context = DMPContext.getContext();
        final ComponentContext componentContext = context.getComponentContext();
        if (componentContext != null) {
                componentInstanceUuid = componentContext.getComponentInstanceUUID();
        }
        return componentInstanceUuid;
    }

    /**
     * Reads the lock flag by reflection so it works with Solution classes that lack
     * isLockConfiguration; in that case the result is false. A null value from the method fails on
     * unboxing and is wrapped.
     */
    @Override
    public boolean isSolutionLocked() {
        boolean isSolutionLocked = false;
        try {
            final DMPContext context = DMPContext.getContext();
            final String solutionId = context.getComponentContext().getSolutionUUID();
            final TypeReference<DMPResponseWrapper<Map<String, Object>>> typeRef = new TypeReference<DMPResponseWrapper<Map<String, Object>>>() {};
            final String responseJson = fetchResponseJson(buildManagerUrl("rest/dmp/runtime/solutions/%s", solutionId), typeRef);
            final Solution solution = newMapper().readValue(responseJson, Solution.class);

            //isLockConfiguration is not available on all versions of dmp-manager so wrap
            String methodName = "isLockConfiguration";
            Method getLockConfigMethod = null;
            try {
                getLockConfigMethod = solution.getClass().getMethod(methodName);

                if (getLockConfigMethod != null) {
                    isSolutionLocked = (boolean) getLockConfigMethod.invoke(solution);
                }
            } catch (NoSuchMethodException ignore) {
                //This is not the DMP you are looking for...
            }
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
        return isSolutionLocked;
    }

    /**
     * A fresh, lenient mapper per call: unknown enum values become null and unknown JSON
     * properties are ignored, so fields the manager adds do not break parsing.
     */
    private ObjectMapper newMapper() {
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, Boolean.TRUE);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * Returns the jdbcUrl option of the "dm-mysql-service" instance with two driver parameters
     * ensured. Every failure, including a missing service, which throws NullPointerException, or a
     * non-string option, yields null instead of an exception.
     */
    @Override
    public String getDMDatabaseURL() {
        String url = null;
        try {
            final ServiceInstance instance = dmDatabaseInstance();
            url = (String) instance.getOptions().get("jdbcUrl");
            // Parameters are appended with '&' to an existing query string, or start one with '?'.
            // Example: "...?a=b" becomes "...?a=b&useBatchMultiSend=false&usePipelineAuth=false".
            // indexOf matches the name anywhere in the URL, so a name already present, even inside
            // a value, is not added again.
            if (url != null && url.indexOf("useBatchMultiSend") == -1) {
                url = url + (url.indexOf('?') == -1 ? "?" : "&") + "useBatchMultiSend=false";
            }
            if (url != null && url.indexOf("usePipelineAuth") == -1) {
                url = url + (url.indexOf('?') == -1 ? "?" : "&") + "usePipelineAuth=false";
            }
        } catch (Exception e) {
            //intentionally ignored
        }

        return url;
    }

    /**
     * Returns the dbUserName option of the same service; a missing service or a non-string value
     * is swallowed and gives null.
     */
    @Override
    public String getDMDatabaseUser() {
        String user = null;
        try {
            final ServiceInstance instance = dmDatabaseInstance();
            user = (String) instance.getOptions().get("dbUserName");
        } catch (Exception e) {
            //intentionally ignored
        }
        return user;
    }

    /**
     * Returns the dbPassword option of the same service; failures are swallowed the same way and
     * give null.
     */
    @Override
    public String getDMDatabasePassword() {
        String pwd = null;
        try {
            final ServiceInstance instance = dmDatabaseInstance();
            pwd = (String) instance.getOptions().get("dbPassword");
        } catch (Exception e) {
            //intentionally ignored
        }

        return pwd;
    }

    /**
     * Looks the service up lazily and caches it on this instance; a failed search is not cached,
     * so it repeats on each call.
     */
    private ServiceInstance dmDatabaseInstance() {
        if (dmDatabaseService == null) {
            dmDatabaseService = findServiceById("dm-mysql-service");
        }
        return dmDatabaseService;
    }

    /**
     * Returns the first listed service whose id equals the argument. Only DMPException is wrapped,
     * so a null context, a null service list or a service with a null id throws
     * NullPointerException unwrapped.
     */
    private ServiceInstance findServiceById(String serviceId) {
        final DMPContext context = DMPContext.getContext();
        ServiceInstance svc = null;

        try {
            List<ServiceInstance> services = context.getComponentContext().listServices();
            for (int i = 0; i < services.size(); i++) {
                final ServiceInstance service = services.get(i);
                if (service.getServiceId().equals(serviceId)) {
                    svc = service;
                    break;
                }
            }
        } catch (DMPException e) {
            throw new NdWrappedRuntimeException(e);
        }
        return svc;
    }
    
    /**
     * Places the user access token in the registration path of the non-absolute manager URL and
     * removes the "/com.fico.dmp.manager" segment; it returns the raw JSON. A null token is
     * formatted as the text "null", while the request itself then uses the fallback client token.
     */
    @Override
    public String getDmpUsers() throws Exception {
        final String accessToken = getUserAccessToken();

        final TypeReference<DMPResponseWrapper<List<Object>>> typeRef = new TypeReference<DMPResponseWrapper<List<Object>>>() {};
        return fetchResponseJson(buildUrl(false, "registration/rest/users/tenant/%s", accessToken)
                .replace("/com.fico.dmp.manager", ""), typeRef);
    }

    /**
     * Returns the same component users JSON that fetchComponentUsers parses, unparsed, and
     * declares its failures instead of wrapping them.
     */
    @Override
    public String getComponentUserRoles() throws Exception {
        final String componentId = getComponentUUID();
        final TypeReference<DMPResponseWrapper<List<Object>>> typeRef = new TypeReference<DMPResponseWrapper<List<Object>>>() {};
        return fetchResponseJson(buildManagerUrl("rest/dmp/runtime/components/%s/users", componentId), typeRef);
    }

    /**
     * True only when DMP_ADM_URL is set and non-empty.
     */
    @Override
    public boolean isADMFeatureAvailable() {
        boolean available = false;
        final String admUrl = DMPContext.getEnv("DMP_ADM_URL");
        if (admUrl != null && admUrl.length() > 0) {
            available = true;
        }
        return available;
    }

    /**
     * Same null-safe walk as the other principal getters; a null result makes createRestClient use
     * a client token instead.
     */
    @Override
    public String getUserAccessToken() throws DMPException {
        final DMPContext dmpContext = DMPContext.getContext();
        String accessToken = null;

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                final DMPUserPrincipal dmpUserPrincipal = securityContext.getUserPrincipal();
                if (dmpUserPrincipal != null) {
                    accessToken = dmpUserPrincipal.getAccessToken();
                }
            }
        }
        return accessToken;
    }

    /**
     * Reads the client token from the security context, not from the user principal; null when
     * either is missing.
     */
    @Override
    public String getComponentAccessToken() throws DMPException {
        final DMPContext dmpContext = DMPContext.getContext();
        String accessToken = null;

        if (dmpContext != null) {
            final SecurityContext securityContext = dmpContext.getSecurityContext();
            if (securityContext != null) {
                accessToken = securityContext.getClientAccessToken();
            }
        }
        return accessToken;
    }

    /**
     * Sends a GET to the full URL, passing an empty relative path, and writes only the wrapper's
     * response payload back to JSON so callers can re-read it into their own types. A null wrapper
     * throws NullPointerException.
     */
    private String fetchResponseJson(String url, TypeReference<?> typeRef) throws Exception {
        final DMPResponseWrapper<?> responseWrapper = (DMPResponseWrapper<?>) createRestClient(url).invokeGetAPI("", typeRef);
        final ObjectMapper objectMapper = newMapper();

        return objectMapper.writeValueAsString(responseWrapper.getResponse());
    }

    /**
     * Prefers the current user's token and, only when it is null, obtains one through a new
     * DMPClient; the client is built per request and not reused.
     */
    private DMPRestClient createRestClient(String url) throws DMPException {
        String accessToken = getUserAccessToken();

        if (accessToken == null) {
            accessToken = new DMPClient().access_token().getAccess_token();
        }

        return new DMPRestClient(url, accessToken, false);
    }

    /**
     * Decides once per class, for every instance, whether the manager runtime info endpoint
     * answers exactly 200 to a request carrying the client token. A non-200 status, a missing URL
     * or token, or any Throwable all cache false permanently.
     */
    @Override
    public boolean isHostedOnFAC() {
        if (hostedOnFac == null) {
            try {
                //First get the Manager URL
                final String managerUrl = NdDMPUtil.getManagerUrl(true);
                //Get an access token using DMPContext
                final String accessToken = DMPContext.getContext().getSecurityContext().getClientAccessToken(false, false);
                
                //Don't attempt the http request if one of these is null
                if (managerUrl != null && accessToken != null) {
                    // The info path starts with a slash and is appended to the absolute manager
                    // URL as returned.
                    final String url = managerUrl + RUNTIME_INFO_PATH;

                    // Try-with-resources closes both the response and the client on every path,
                    // including when execute throws.
                    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

                        final HttpGet get = new HttpGet(url);
                        get.addHeader("Authorization", "Bearer " + accessToken);

                        try (CloseableHttpResponse result = client.execute(get)) {
                            // Only exactly 200 counts; redirects and other 2xx codes are cached as
                            // false.
                            hostedOnFac = result.getStatusLine().getStatusCode() == HTTP_OK_STATUS;
                        }
                    }
                } else {
                    hostedOnFac = Boolean.FALSE;
                    //Only log whether the token is present, never the token itself
                    LOGGER.log(NdLogLevel.WARNING, String.format("Manager URL (%s) and/or access token (%s) is null", managerUrl != null ? managerUrl : "null", accessToken != null ? "<present>" : "null"));
                }
            } catch (Throwable t) {
                // Catches Throwable, including Errors, so this check never propagates a failure;
                // the false result is cached like any other.
                hostedOnFac = Boolean.FALSE;
                LOGGER.log(NdLogLevel.WARNING, "Exception thrown when determining if app is hosted on FAC", t);
            } 
        }
        return hostedOnFac;
    }

}
