/*
 * Wraps a rules server deployment config so the configuration wizard can read and change it:
 * server name, file path, factories, deployment environment, threading, server type and the
 * ordered list of services. The constructor does one-time normalisation: it swaps listed server
 * class names for their replacements, works out a deployment environment from each service's value
 * mapper, threading and deployment type, and stores the result back in the config. Service
 * operations rebuild the config's service array and write it back, wrapping entries in fresh
 * NdUIUserService objects on each read. The environment predicates all test against fixed
 * positions of DEPLOYMENT_ENVIRONMENT_CHOICES, so reordering that array changes every decision
 * here.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceManagerFactory;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdUIUserServer
	implements NdConfigWizConstants {
// member variables ///////////////////////////////////////////////////////

private NdDeployRulesServerConfig serverConfig = null;	
/**
 * HTML list text built by isComplete(); it is rebuilt on each isComplete() call and holds nothing
 * useful before the first one.
 */
private String missingItems;
/**
 * Fallback for usesInlineResetter() when the server has no services yet.
 */
private boolean serverInlineResetter;
/**
 * Cached threading choice; setThreaded() keeps it and the server's exception multicaster in step.
 */
private boolean threaded;

// constructors ////////////////////////////////////////////////////////////

public NdUIUserServer() {

	// Delegating with null skips all config normalisation and only sets threaded to true.
	this(null);

	}

public NdUIUserServer(NdDeployRulesServerConfig serverConfig) {

// Set up this object with a NdDeployRulesServerConfig object which by
// now contains an NdFactoryBase object representing a server
// implementation.

	this.serverConfig = serverConfig;

	if( this.serverConfig != null ) {

// First, check for compatibility between Server and deploymentType

		String environment = this.serverConfig.getDeploymentEnvironment();
		// The server factory's class name is looked up in serverClassReplacements, so listed
		// server classes are upgraded before anything else reads them.
		String serverClassName = (((NdServerConfig)this.serverConfig).getServerFactory()).getJavaName();

		String replacementClass = (String)serverClassReplacements.get(serverClassName);
		if(replacementClass != null)
			((NdFactoryBase)getServerFactory()).setJavaName(replacementClass);

		// Loop through the Services for this Server.
		Enumeration enumeration = getServices().elements();
		// Once one service has fixed a non-empty environment, later services skip derivation and
		// only go through the check below.
		while ( enumeration.hasMoreElements() ) {
			NdUIUserService service = (NdUIUserService)enumeration.nextElement();

			if(environment == null || environment.length() == 0) {
				// An empty stored environment is derived per service, for example a COM value
				// mapper gives choice 9 and a non-threaded server and service give choice 2.
				environment = deriveDeploymentEnvironment(service);

				if(service.getDeploymentType() != null && service.getDeploymentType().length() > 0) {
					// A service's own deployment type wins only when it fits the derived
					// environment; otherwise the derived value is kept.
					if(isDeploymentTypeCompatible(environment, service.getDeploymentType()))
						setDeploymentEnvironment(service.getDeploymentType());
					else
						setDeploymentEnvironment(environment);
					// Reads back through the getter so an empty stored value becomes choice 0,
					// keeping the comparison below consistent.
					environment = getDeploymentEnvironment();

					// The deployment type is cleared so it is applied only once, on first load.
					service.setDeploymentType(null);
					}
				}

			// Stores the environment and resets the service's defaults when it differs from the
			// stored one or is one of choices 1, 2, 6, 8 or 9. Example: nothing stored and a COM
			// mapper gives choice 9; the getter returns choice 0, which differs, so 9 is stored.
			if(	!getDeploymentEnvironment().equals(environment) ||
				environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[1]) ||
				environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[2]) ||
				environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[6]) ||
				environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[8]) ||
				environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[9])) {

				setDeploymentEnvironment(environment);
				service.setInitialDeploymentEnvironmentDefaults(environment);
				}
			}

		// The calling-context flag follows isInlineRequired() on the environment just stored; the
		// argument is not consulted.
		setUseCallingContextForEnvironment(getDeploymentEnvironment());

		// Passing the server's current threading only records it in the field, since setThreaded()
		// replaces the multicaster only when the value differs.
		setThreaded(isServerThreaded() ? true : false);
		
		}
	else {
		threaded = true;
		}
	}

/**
 * Only environments at choices 0, 2 and 9 accept any deployment type: 0 takes 1, 3, 4, 5 or 7; 2
 * takes only itself; 9 takes 6, 8 or 9. Every other pair, including null arguments, gives false.
 */
private boolean isDeploymentTypeCompatible(String environment, String deploymentType) {

	boolean compatible = false;
	if(DEPLOYMENT_ENVIRONMENT_CHOICES[0].equals(environment)) {
		if(	DEPLOYMENT_ENVIRONMENT_CHOICES[1].equals(deploymentType) ||
				DEPLOYMENT_ENVIRONMENT_CHOICES[3].equals(deploymentType) ||
				DEPLOYMENT_ENVIRONMENT_CHOICES[4].equals(deploymentType) ||
				DEPLOYMENT_ENVIRONMENT_CHOICES[5].equals(deploymentType) ||
				DEPLOYMENT_ENVIRONMENT_CHOICES[7].equals(deploymentType)) {
			compatible = true;
			}
		}
	else if(DEPLOYMENT_ENVIRONMENT_CHOICES[2].equals(environment)) {
		if(DEPLOYMENT_ENVIRONMENT_CHOICES[2].equals(deploymentType)) {
			compatible = true;
			}
		}
	else if(DEPLOYMENT_ENVIRONMENT_CHOICES[9].equals(environment)) {
		if(DEPLOYMENT_ENVIRONMENT_CHOICES[6].equals(deploymentType) ||
			DEPLOYMENT_ENVIRONMENT_CHOICES[8].equals(deploymentType) ||
			DEPLOYMENT_ENVIRONMENT_CHOICES[9].equals(deploymentType)) {
			compatible = true;
			}
		}
	return compatible;
	}

private String deriveDeploymentEnvironment(NdUIUserService service) {

	// Result is "Java" unless the first service's value mapper is one of the two COM mappers
	// (choice 9) or neither server nor service uses threads (choice 2). The mapper check comes
	// first, so a non-threaded COM setup still yields choice 9.
	String environment = new String("Java");

	if(((NdFactoryBase)service.getServiceAgentValueMapperFactory()).getJavaName().equals("com.quarilix.engines.rules.com.NdRulesComValueMapper") ||
		((NdFactoryBase)service.getServiceAgentValueMapperFactory()).getJavaName().equals("com.quarilix.server.rules.com.NdComRulesServiceAgentValueMapper")) {

		environment = DEPLOYMENT_ENVIRONMENT_CHOICES[9];
		}
	else if(!isServerThreaded() && !service.isServiceThreaded())
		environment = DEPLOYMENT_ENVIRONMENT_CHOICES[2];

	return environment;
	}

private int indexOfService(String serviceName) {

	NdDeployRulesServiceConfig[] services = serverConfig.getDeployRulesServiceConfig();
	int i = 0;
	// Linear scan by exact, case-sensitive name; the first match wins when names repeat.
	while ((i < services.length) && !(serviceName.equals(((NdServiceConfig)services[i]).getName()))) {
		i++;
		}

	// Running off the end means no match, reported as -1, which removeService(String) and
	// hasService() rely on.
	if (i == services.length)
		i = -1;

	return i;
	}

// public accessor methods for server config attributes

public NdDeployRulesServerConfig getServerConfig() {

	return serverConfig;
	}

public void setServerConfig(NdDeployRulesServerConfig serverConfig) {

	this.serverConfig = serverConfig;
	}

public String getName() {

	return ( ((NdServerConfig)serverConfig).getName() );
	}

public void setName(String name) {

	( (NdServerConfig)serverConfig ).setName(name);
	}

public String getBaseFilePath() {

	return ( ((NdServerConfig)serverConfig).getBaseFilePath() );
	}

public void setBaseFilePath(String baseFilePath) {

	( (NdServerConfig)serverConfig ).setBaseFilePath(baseFilePath);
	}

public NdServerFactory getServerFactory() {

	return ((NdServerConfig)serverConfig).getServerFactory();
	}

public void setServerFactory(NdServerFactory serverFactory) {

	((NdServerConfig)serverConfig).setServerFactory(serverFactory);
	}

public NdServiceManagerFactory getServiceManagerFactory() {

	return ((NdServerConfig)serverConfig).getServiceManagerFactory();
	}

public void setServiceManagerFactory(NdServiceManagerFactory serviceManagerFactory) {

	((NdServerConfig)serverConfig).setServiceManagerFactory(serviceManagerFactory);
	}

	// Create a default Service name based on the given Server name.
public String deriveServiceNameFromServer() {

	String serviceName = null;
	String serverName = ((NdServerConfig)serverConfig).getName();
	// The suffix check ignores case but the cut keeps the name's casing: "MainServer" gives
	// "MainService", "RULESERVER" gives "RULEService", and "Rules" gives "Rules Service".
	if (serverName.toLowerCase().endsWith("server"))
		serviceName = serverName.substring(0, serverName.length() - 6) + "Service";
	else
		serviceName = serverName + " Service";

	// The candidate is passed with this server to the servlet's uniqueness helper, so the name
	// returned may differ from the derived one.
	serviceName = NdConfigWizServlet.makeNameUnique(serviceName, this);
	
	return serviceName;	
	}

	
public Vector getServices() {

	NdDeployRulesServiceConfig[] deployServices = serverConfig.getDeployRulesServiceConfig();
	// New wrappers are built on each call, so the Vector is a snapshot of the array at that
	// moment; callers must handle a null result when the config has no service array.
	Vector services = new Vector();
	if (deployServices != null) {
		for (int i=0; i<deployServices.length; i++ )
			services.addElement(new NdUIUserService(deployServices[i]));
		}
	else
		services = null;
	return services;
	}

public NdUIUserService getService(int index) {

	NdDeployRulesServiceConfig[] serviceArray = serverConfig.getDeployRulesServiceConfig();
	NdUIUserService service = null;
	// Out-of-range indices, including 0 on an empty array, give null rather than an exception;
	// usesInlineResetter() and getValueMapper() rely on this.
	if (index >= 0 && index < serviceArray.length)
		service = new NdUIUserService(serviceArray[index]);

	return service;
	}

public NdUIUserService getService(String serviceName) {

	NdDeployRulesServiceConfig[] serviceArray = serverConfig.getDeployRulesServiceConfig();
	NdUIUserService service = null;
	for (int i = 0; i < serviceArray.length; i++) {
		if (serviceName.equals(((NdServiceConfig)serviceArray[i]).getName())) {
			service = new NdUIUserService(serviceArray[i]);
			break;
			}
		}

	return service;
	}

public void addService(NdUIUserService uiService) {
	
	NdDeployRulesServiceConfig[] oldServices = serverConfig.getDeployRulesServiceConfig();
	// Arrays are fixed length, so adding means copying into one slot longer and writing the new
	// array back at the end.
	NdDeployRulesServiceConfig[] allServices = new NdDeployRulesServiceConfig[oldServices.length+1];
	
	for (int i=0; i<oldServices.length; i++)
		allServices[i] = oldServices[i];


	// Server types are compared by reference here, so only the exact SERVER_TYPES[1] instance
	// returned by getUIServerType() matches.
	if(getUIServerType() == SERVER_TYPES[1]) {
		// If a Stateful UI Server...
		NdDeployServiceSessionConfig sessionConfig = new NdDeployServiceSessionConfig();
		uiService.getServiceConfig().setDeployServiceSessionConfig(sessionConfig);
		}

	// Threading, inline resetter and value mapper are copied from the server before the new
	// service is appended, so they come from the existing first service or, with none, from
	// serverInlineResetter and the Java value mapper default.
	uiService.setServiceThreaded(isServerThreaded());
	uiService.setInlineResetter(usesInlineResetter());
	uiService.setValueMapper(getValueMapper());

	allServices[oldServices.length] = uiService.getServiceConfig();
	serverConfig.setDeployRulesServiceConfig(allServices);

	}

public NdUIUserService addNewService() {

	String serviceName = deriveServiceNameFromServer();
	
	// New services start with CONTEXT_INTERNAL_NAMES[0] as context and the numeric settings 1 and
	// 0; the entry-point list and agent factory are filled in below before the service is added.
	NdDeployRulesServiceConfig serviceConfig = new
		NdDeployRulesServiceConfig(serviceName,null, null,CONTEXT_INTERNAL_NAMES[0],
							null,null,1,null,0);

	new NdSrlInvocationFunctional();

	// initialize service config
	serviceConfig.getDeployRulesServiceClientContextFactory().
		setDeployRulesServiceEntryPointConfig(new NdDeployRulesServiceEntryPointConfig[0]);
	// Every new service uses the script rules agent factory regardless of the server type.
	NdRulesServiceAgentFactoryFactory rsaFactoryFactory =
		new NdRulesServiceAgentFactoryFactory();
	rsaFactoryFactory.setJavaName("com.quarilix.server.rules.NdScriptRulesServiceAgentFactory");
	((NdRulesServiceConfig)serviceConfig).setRulesServiceAgentFactoryFactory(rsaFactoryFactory);
												
 
	NdUIUserService uiService = new NdUIUserService(serviceConfig);
	addService(uiService);	

	return uiService;
	}

public void removeService(int index) {

	NdDeployRulesServiceConfig[] oldServices = serverConfig.getDeployRulesServiceConfig();
	NdDeployRulesServiceConfig[] remainingServices = null;

	// An out-of-range index leaves the config untouched.
	if (index >= 0 && index < oldServices.length) {
		remainingServices = new NdDeployRulesServiceConfig[oldServices.length-1];
		for (int i=0; i<remainingServices.length; i++) {
			// Entries before the index keep their slot and later ones shift down one: with three
			// services and index 1, the result is old[0], old[2].
			if (i < index)
				remainingServices[i] = oldServices[i];
			else if (i >= index)
				remainingServices[i] = oldServices[i+1];
			}

		serverConfig.setDeployRulesServiceConfig(remainingServices);
		}
	}

public void removeService(String serviceName) {

	int serviceIndex = indexOfService(serviceName);
	if(serviceIndex >= 0) 
		removeService(serviceIndex);
	}

public boolean hasService(String serviceName) {

	boolean hasService = false;
	int index = indexOfService(serviceName);
	if(index != -1)
		hasService = true;

	return hasService;
	}

public void moveServiceUp( String serviceName ) {

	NdDeployRulesServiceConfig[] serviceArray = serverConfig.getDeployRulesServiceConfig();
	if(serviceArray != null) {
		int index = indexOfService(serviceName);
		// Index 0 (already first) and -1 (not found) both leave the order unchanged; the array is
		// still written back.
		if((index > 0) && (index < serviceArray.length)) {
			NdDeployRulesServiceConfig temp = serviceArray[index - 1];
			serviceArray[index - 1] = serviceArray[index];
			serviceArray[index] = temp;
			}
		// The swap changed the array returned by the getter, and writing it back keeps the stored
		// array in step with it.
		serverConfig.setDeployRulesServiceConfig(serviceArray);
		}
	}

public void moveServiceDown( String serviceName ) {

	NdDeployRulesServiceConfig[] serviceArray = serverConfig.getDeployRulesServiceConfig();
	if(serviceArray != null) {
		int index = indexOfService(serviceName);
		// The upper bound excludes the last entry, which has no successor to swap with.
		if((index >= 0) && (index < serviceArray.length - 1)) {
			NdDeployRulesServiceConfig temp = serviceArray[index + 1];
			serviceArray[index + 1] = serviceArray[index];
			serviceArray[index] = temp;		
			}
		serverConfig.setDeployRulesServiceConfig(serviceArray);
		}
	}

public void setServerInlineResetter(boolean flag) {

	serverInlineResetter = flag;
	}

public String getDeploymentEnvironment() {

	String environment = serverConfig.getDeploymentEnvironment();
	// An empty or null stored environment reads as choice 0, so callers never get an empty string
	// from here.
	if(environment == null || environment.length() == 0)
		environment = DEPLOYMENT_ENVIRONMENT_CHOICES[0];

	return environment;
}

public void setDeploymentEnvironment(String environment) {

	serverConfig.setDeploymentEnvironment(environment);
	}

public void setUseCallingContextForEnvironment(String environment) {

	if(isInlineRequired()) {
		((NdServerConfig)serverConfig).setUseCallingContext(true);
		}
	else {
		((NdServerConfig)serverConfig).setUseCallingContext(false);
		}
	}

private static boolean isComValueMapperEnvironment(String environment) {

	boolean required = false;

	// The environment must be non-null, as equals is called on it; only choices 6, 8 and 9 need a
	// COM value mapper.
	if(environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[6]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[8]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[9])) {
		required = true;
		}

	return required;
	}

public static boolean isComValueMapperRequired(String environment) {
	return isComValueMapperEnvironment(environment);
	}

public boolean isComValueMapperRequired() {
	return isComValueMapperEnvironment(getDeploymentEnvironment());
	}

private static boolean isInlineEnvironment(String environment) {

	boolean required = false;

	// Choices 1, 2, 6, 8, 9, 10 and 11 require inline calls; the constructor's environment check
	// lists a subset of these.
	if(environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[1]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[2]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[6]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[8]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[9]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[10]) ||
		environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[11])) {
		required = true;
		}

	return required;
	}

public boolean isInlineRequired() {
	return isInlineEnvironment(getDeploymentEnvironment());
	}

public static boolean isInlineRequired(String environment) {
	return isInlineEnvironment(environment);
	}

private static boolean isNonThreadedEnvironment(String environment) {

	boolean required = false;

	// Only choice 2 forces non-threaded running.
	if(environment.equals(DEPLOYMENT_ENVIRONMENT_CHOICES[2]))
		required = true;

	return required;
	}

public boolean isNonThreadedRequired() {
	return isNonThreadedEnvironment(getDeploymentEnvironment());
	}

public static boolean isNonThreadedRequired(String environment) {
	return isNonThreadedEnvironment(environment);
	}

public boolean isBasicDeployment() {

	boolean answer = false;
	for(int i=0; i < SERVER_FACTORY_CLASSES.length; i++) {
		// True when the server factory class is any entry of SERVER_FACTORY_CLASSES; a name left
		// unreplaced or set elsewhere gives false.
		if( (((NdServerConfig)serverConfig).getServerFactory()).getJavaName().equals(SERVER_FACTORY_CLASSES[i]) ) {
			answer = true;
			break;
			}
		}

	return answer;
	}

public boolean isSync() {

	boolean answer = false;

	// Synchronous means exactly the local service manager; any other manager class, including the
	// asynchronous one setSync(false) sets, gives false.
	if((((NdServerConfig)serverConfig).getServiceManagerFactory()).getJavaName().equals( "com.quarilix.server.local.NdLocalServiceManager" ))
		answer = true;

	return answer;
	}

public void setSync(boolean flag) {

	if(flag == true)
		(((NdServerConfig)serverConfig).getServiceManagerFactory()).setJavaName( "com.quarilix.server.local.NdLocalServiceManager");
	else 
		(((NdServerConfig)serverConfig).getServiceManagerFactory()).setJavaName( "com.quarilix.server.local.NdAsyncLocalServiceManager");

	}

public String getUIServerType() {

	// An empty string comes back when the factory class matches none of the known classes.
	String uiServerType = new String();
	for(int i=0; i < SERVER_TYPES.length; i++) {
		// SERVER_TYPES and SERVER_FACTORY_CLASSES are parallel arrays: type i belongs to factory
		// class i, and the loop is bounded by SERVER_TYPES.
		if( (((NdServerConfig)serverConfig).getServerFactory()).getJavaName().equals(SERVER_FACTORY_CLASSES[i]) ) {
			uiServerType = SERVER_TYPES[i];
			break;
			}
		}

	return uiServerType;
	}

// Set server type from what the UI tells us.
public void setServerTypeFromUI(String uiServerType) {

	// Types 0 and 2 clear every service's session config and type 1 adds one where missing; a
	// string matching no type changes nothing.
	if(uiServerType.equals(SERVER_TYPES[0])) {

		// Set the Server Factory
		(((NdServerConfig)serverConfig).getServerFactory()).
			setJavaName( SERVER_FACTORY_CLASSES[0] );		

		// If the Services for this Server have their Session config turned on, 
		// turn it off.
		NdDeployRulesServiceConfig[] services = serverConfig.getDeployRulesServiceConfig();
		// Nulling the session config makes each service stateless to match the server.
		for (int index=0; index<services.length; index++) {

			// null out (turn off) sessionConfig
			if (services[index].getDeployServiceSessionConfig() != null) {
				services[index].setDeployServiceSessionConfig(null);
				}
			}
		}

	// this is a STATEFUL server
	if(uiServerType.equals(SERVER_TYPES[1])) {

		// Set the Server Factory
		(((NdServerConfig)serverConfig).getServerFactory()).
			setJavaName( SERVER_FACTORY_CLASSES[1] );		

		// A Stateful Server needs Stateful Services
		NdDeployRulesServiceConfig[] services = serverConfig.getDeployRulesServiceConfig();
		// Existing session configs are kept, so per-service session settings survive switching to
		// this type again.
		for (int index=0; index<services.length; index++) {

			// If not already stateful, turn on the session config.
			if (services[index].getDeployServiceSessionConfig() == null) {
				NdDeployServiceSessionConfig sessionConfig = new NdDeployServiceSessionConfig();
				services[index].setDeployServiceSessionConfig(sessionConfig);
				}
			}
		}

	if(uiServerType.equals(SERVER_TYPES[2])) {

		// Set the Server Factory
		(((NdServerConfig)serverConfig).getServerFactory()).
			setJavaName( SERVER_FACTORY_CLASSES[2] );		

		// If the Services for this Server have their Session config turned on, 
		// turn it off.
		NdDeployRulesServiceConfig[] services = serverConfig.getDeployRulesServiceConfig();
		// Same session removal as for type 0, only the factory class differs.
		for (int index=0; index<services.length; index++) {

			// null out (turn off) sessionConfig
			if (services[index].getDeployServiceSessionConfig() != null) {
				services[index].setDeployServiceSessionConfig(null);
				}
			}
		}

	}

public boolean isThreaded() {

	return threaded;
	}

public boolean isServerThreaded() {

	// Threading is read live from the config, unlike isThreaded(), which returns the cached field.
	return ((NdServerConfig)serverConfig).usesThreads() ? true : false;
	}

public void setThreaded(boolean threaded) {

	this.threaded = threaded;
	// The multicaster is replaced only on a real change; the field is always updated, so it can be
	// set before the config agrees with it.
	if(isServerThreaded() != threaded) {
		if(threaded) {
			((NdServerConfig)serverConfig).
				setServerAsyncExceptionMulticasterFactory(new NdServerAsyncExceptionMulticasterFactory( "com.quarilix.system.NdAsyncExceptionMulticaster" ));
			}
		else {
			((NdServerConfig)serverConfig).
				setServerAsyncExceptionMulticasterFactory(new NdServerAsyncExceptionMulticasterFactory("com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster"));
			}
		}
	}

public boolean usesInlineResetter() {

	boolean inlineResetter;

	// If there are no Services, we'll use the Server.	
	if(getService(0) != null)
		inlineResetter = getService(0).isInlineResetter();
	else
		inlineResetter = serverInlineResetter;
	
	// The first service decides for the whole server; the server-level flag is used only while
	// there are no services.
	return inlineResetter;
	}

public String getValueMapper() {

	// The first service's mapper wins when it has one; otherwise the Java value mapper name is the
	// default.
	String mapperName = "com.quarilix.engines.rules.java.NdRulesJavaValueMapper";

	if(getService(0) != null && getService(0).getServiceAgentValueMapperFactory() != null)
		mapperName = (((NdFactoryBase)getService(0).getServiceAgentValueMapperFactory()).getJavaName());

	return mapperName;
	}

public String getMissingItems() {

	return missingItems;
	}

public boolean isComplete() {

	// Reset on every call so items from an earlier check don't carry over; getMissingItems()
	// returns this list afterwards.
	missingItems = "<UL>\n";
	boolean complete = true;
	if ( ( (NdServerConfig)serverConfig ).getName().length() < 1 ) 
	{
		complete = false;
		// Example: empty server name and one incomplete service gives "<UL>\n", then the
		// server-name item, then that service's own items, then "</UL>\n".
		missingItems += ( "\n<LI>" + NdStrings.get("ServerName") + "</LI>\n" );
	}

	Enumeration enumeration = getServices().elements();
	while ( enumeration.hasMoreElements() ) {
		NdUIUserService service = (NdUIUserService)enumeration.nextElement();
		// Every service is checked without stopping early, so the list names all gaps at once.
		if (!service.isComplete()) {
			complete = false;
			missingItems += service.getMissingItems();
			}
	}
	missingItems += "</UL>\n";
	return complete;
}

/**
 * Every service is compared with all before it: names A, B, A and A, A, B both give true.
 */
public boolean hasDuplicateServiceNames() {

	boolean hasDuplicate = false;
	Vector lastNames = new Vector();

	Enumeration enumeration = getServices().elements();
	while ( enumeration.hasMoreElements() ) {
		NdUIUserService service = (NdUIUserService)enumeration.nextElement();
		String currentName = service.getName();
		// Null names never flag a duplicate but are still recorded, so two unnamed services give
		// false.
		if(currentName != null && lastNames.contains(currentName))
			hasDuplicate = true;

		lastNames.addElement(currentName);
		}

	return hasDuplicate;	
	}

public boolean isModified () {
	// Reports unmodified only when every field still holds its default: empty name, factory class
	// and base path, the local service manager, and both thread group priorities at -99.
	boolean modified = true;
	if( ( (NdServerConfig)serverConfig ).getName().equals("") &&
		( ( (NdFactoryBase)( (NdServerConfig)serverConfig ).getServerFactory() ).getJavaName().equals("") ) &&
		( ( (NdFactoryBase)( (NdServerConfig)serverConfig ).getServiceManagerFactory() ).getJavaName().equals("com.quarilix.server.local.NdLocalServiceManager") ) &&
		( ( (NdServerConfig)serverConfig ).getServerThreadGroupMaxPriority() == -99 ) &&
		( ( (NdServerConfig)serverConfig ).getServerMonitorThreadGroupMaxPriority() == -99 ) &&
		( ( (NdServerConfig)serverConfig ).getBaseFilePath().equals("") ) )
		modified = false;

	return modified;
	}

// class variables ////////////////////////////////////////////////////////

static final Hashtable serverClassReplacements = new Hashtable();

// static initializer

	static {
		// Keys are server class names the constructor replaces on load; the value is the class
		// name that replaces each one.
		serverClassReplacements.put("com.quarilix.server.deploy.NdInvocationServer", "com.quarilix.server.deploy.NdStatelessServer");
		serverClassReplacements.put("com.quarilix.server.deploy.NdSessionServer", "com.quarilix.server.deploy.NdAsynchronousStatefulServer");
		serverClassReplacements.put("com.quarilix.server.deploy.NdStatefulServer", "com.quarilix.server.deploy.NdAsynchronousStatefulServer");
		}

}
