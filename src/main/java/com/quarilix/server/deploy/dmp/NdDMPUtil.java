/*
 * Static helpers that find this server's directories and files under the data and repo
 * directories, read settings from a platform context or from system properties, and choose
 * implementation classes at run time. Many lookups first test whether the code runs inside a
 * component. If it does, a fresh NdDMPContext is loaded by reflection and asked for environment
 * values, ids, user roles or its object mapper; if not, system properties or built-in defaults are
 * used. Feature checks combine that test with feature flags and environment values, and the
 * event-logging factories load one of several classes by name from the same tests. A few results
 * are cached in static fields on first use.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.deploy.dmp.functions.NdDMPFunctionDesignEventLoggingSupport;
import com.quarilix.server.deploy.manager.cache.NdFileProjectCacheStore;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStore;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fico.dmp.manager.model.ComponentUserRole;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NdDMPUtil
{

    /**
     * Reports read failures from isWorkspaceModified; getLoggerFor declares its own local logger
     * of another type.
     */
    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger( NdDMPUtil.class.getName() );

    public static final String serverConfigFileNameTag = NdServerConfigLoader.DEF_NO_DM_SERVER_CONFIG_FILE_NAME_TAG;

    public static final String advisorProjectFileName = "advisor-project.adb";

    /**
     * Relative to the data directory; getProjectCacheFilePath and getAdvisorProjectPathTemplate
     * prefix it with a literal %DMP_DATA_DIR% placeholder.
     */
    public static final String projectCachePath = "DMP-INF/projectCache/";
    /**
     * Matches the layout getStateProjectCacheDir builds from File objects, data
     * dir/DMP-INF/state/projectCache.
     */
    public static final String stateProjectCachePath = "DMP-INF/state/projectCache/";
    public static final String webappsDirName = "webapps";

    public static final String fnDeploymentsDirName = "fndeployments";
    /**
     * The state variant sits under the state folder, as getStateFnDeploymentsDir resolves it below
     * DMP-INF.
     */
    public static final String stateFnDeploymentsDirName = "state/fndeployments";

    public static final String deploymentsDirName = "deployments";

    public static final String stateDirName = "state";

    /**
     * File name of the lifecycle marker, created directly in the data directory rather than under
     * DMP-INF.
     */
    private static final String lifecycleMarkerFlag = "DM_LIFECYCLE_MARKER_FLAG";

    public static final String projectCacheDirName = "projectCache";

    /**
     * Stays null until createLifecycleMarker runs. Before that, lifecycleMarkerExists returns
     * false and deleteLifecycleMarker does nothing, even if the file is already on disk.
     */
    private static File lifecycleMarkerFile = null;
    /**
     * One process-wide value shared by every caller of setContextValue and getContextValue;
     * neither method does any I/O.
     */
    private static String contextValue = null;

    /**
     * Compared by isGlobalComponentAdmin with the envId entry of a user's role map.
     */
    public static final String globalEnvName = "global";
    public static final String roleKey = "role";
    public static final String envIdKey = "envId";

    /**
     * The result is the scheme, host and optional port of the manager URL, with no path and no
     * trailing slash. It is null when no context exists, when the context has no DMP_MANAGER_URL,
     * or when the value does not parse.
     */
    public static String getManagerBaseUrl(){
        String url = NdDMPUtil.getManagerUrlFromEnv();
        if (url != null) {
            if ( !url.endsWith( "/" ) ) {
                url += "/";
            }
            try {
                URL tempUrl = new URL( url );
                url = tempUrl.getProtocol() + "://" + tempUrl.getHost() + ( tempUrl.getPort() != -1 ? ":" + tempUrl.getPort() : "" );
            } catch (MalformedURLException e) {
                url = null;  // just checking validity
            }
        }
        return url;
    }

    /**
     * The formatted part is appended to the manager URL, which ends in "/" whenever it is set. If
     * neither URL variable is found, the prefix is the string "null".
     */
    public static String buildInternalUrl( String fmt, Object... args ) {
        return NdDMPUtil.getManagerUrl( true ) + formatMessage( fmt, args );
    }

    public static String formatMessage( String fmt, Object... args ) {
        return String.format( fmt, args );
    }

    public static String getExternalManagerUrl() {
        return NdDMPUtil.getManagerUrl( false );
    }

    /**
     * The internal variable is tried first only when useInternal is true, and DMP_MANAGER_URL is
     * the fallback. Both are read with the external context test (isRunningInDMP), so outside a
     * running platform they come from system properties.
     */
    public static String getManagerUrl( boolean useInternal ) {
        String managerUrl = null;
        if ( useInternal ) {
            managerUrl = lookupEnvOrProperty( "DMP_MANAGER_INTERNAL_URL", false );
        }
        if ( managerUrl == null )
            managerUrl = lookupEnvOrProperty( "DMP_MANAGER_URL", false );
        // A "/" is appended so callers can concatenate relative paths; a null result stays null.
        if ( ( managerUrl != null ) && !managerUrl.endsWith( "/" ) ) {
            managerUrl += "/";
        }
        return managerUrl;
    }

    /**
     * "." means the working directory when the property is unset, so every path built from it is
     * relative.
     */
    public static String getDataDir() {
        String sysProp = NdSystemProperties.getSystemProperty( "DMP_DATA_DIR" );
        return sysProp != null ? sysProp : ".";
    }

    /**
     * When unset this returns ".", while getRepoDirFile falls back to the data directory instead.
     */
    public static String getRepoDir() {
        String sysProp = NdSystemProperties.getSystemProperty( "DMP_REPO_DIR" );
        return sysProp != null ? sysProp : ".";
    }

    public static String getAdvisorProjectPathTemplate() {
        return "%DMP_DATA_DIR%/" + projectCachePath + advisorProjectFileName;
    }

    public static File getStateProjectCacheDir() {
        return new File( getStateDir(), projectCacheDirName );
    }

    public static String getProjectCacheFilePath( String projectCacheName ) {
        // Example: "p1" gives "%DMP_DATA_DIR%/DMP-INF/projectCache/p1/advisor-project.adb"; the
        // placeholder is not resolved here.
        return "%DMP_DATA_DIR%/" + projectCachePath + projectCacheName + "/" + advisorProjectFileName;
    }

    public static String getAdvisorProjectFileName() {
        return advisorProjectFileName;
    }

    public static String getEnvironment() {
        return NdSystemProperties.getSystemProperty( "DMP_ENV" );
    }

    public static boolean hasEnvironment() {
        return getEnvironment() != null;
    }


    // no environment set counts as the design environment
    public static boolean isDesignEnvironment() {
        boolean result = true;

        String envValue = getEnvironment();
        // The comparison is case-sensitive, so "Design" or "prod" both give false; only null or
        // exactly "design" keep true.
        if ( (envValue != null) && !"design".equals( envValue ) ) {
            result = false;
        }
        return result;
    }

    public static boolean isLcmEnabled() {
        boolean lcmEnabled = false;
        if ( isInDmpComponent() ) {
            // All three must hold: ENABLE_BKM_HOST is not "true" (Boolean.valueOf treats null or
            // anything else as false), the environment counts as design, and the feature flag is
            // active. Outside a component the flag manager is never consulted.
            lcmEnabled = !(Boolean.valueOf( NdSystemProperties.getSystemProperty( "ENABLE_BKM_HOST" ) )) && (isDesignEnvironment()) && (NdDMComponentFeatureManager.getInstance().isFeatureActive( NdComponentFeature.LCM_ENABLE_FOR_DM ));
        }

        return lcmEnabled;
    }

    public static boolean isRmaxEnabled() {
        boolean rmaxEnabled = false;
        if ( isInDmpComponent() ) {
            rmaxEnabled = NdDMComponentFeatureManager.getInstance().isFeatureActive( NdComponentFeature.RMAX_ENABLE_FOR_DM );
        }
        return rmaxEnabled;
    }


    /**
     * Every context-based lookup that passes true to getContextFor depends on this test.
     */
    public static boolean isInDmpComponent() {
        return NdDMPCommonUtil.isInDMPComponent( true );
    }

    public static File getDataDirFile() {
        String dataDir = getDataDir();
        return new File( dataDir );
    }

    public static File getRepoDirFile() {
        File repoDirFile = null;
        String repoDir = NdSystemProperties.getSystemProperty( "DMP_REPO_DIR" );
        if ( repoDir == null ) {
            // if the repo dir is not set, just return the data dir.
            repoDirFile = getDataDirFile();
        } else {
            repoDirFile = new File( repoDir );
        }
        return repoDirFile;
    }

    /**
     * Returns true only when both marker files exist and their contents differ. A missing file or
     * a read error gives false, and the error is logged. If DMP_REPO_DIR is unset, both paths name
     * the same file and the result is false.
     */
    public static boolean isWorkspaceModified() {
        boolean modified = false;

        String modifiedFileName = "DMP-INF/workspace/.blazelast_modified";
        File repoModifiedFile = new File( getRepoDirFile(), modifiedFileName );
        File dataModifiedFile = new File( getDataDirFile(), modifiedFileName );
        if ( repoModifiedFile.exists() && dataModifiedFile.exists() ) {
            try {
                // Bytes are decoded with the platform default charset; the exact text is compared,
                // so trailing newlines count.
                String repoModTime = new String( NdIOUtil.readAllBytes( repoModifiedFile ) );
                String dataModTime = new String( NdIOUtil.readAllBytes( dataModifiedFile ) );
                if ( repoModTime != null && !repoModTime.equals( dataModTime ) ) {
                    modified = true;
                } else {
                    modified = false;
                }

            } catch (IOException e) {
                logger.severe( e.getMessage(),e );
            }
        }
        return modified;
    }

    public static File getTmpDir() {
        String tmpDir = NdSystemProperties.getSystemProperty( "DMP_TMP_DIR" );
        if ( tmpDir == null ) {
            // Concatenation uses File.toString, so an unset data dir gives "./tmp".
            tmpDir = getDataDirFile() + "/tmp";
        }
        return new File( tmpDir );
    }

    public static File getDeployDir() {
        String deployDir = NdSystemProperties.getSystemProperty( "DMP_DEPLOY_DIR" );
        if ( deployDir == null ) {
            // Uses getRepoDir, so an unset repo dir gives "./webapps" and not a path under the
            // data directory.
            deployDir = getRepoDir() + "/" + webappsDirName;
        }
        return new File( deployDir );
    }

    public static File getDmpInfDir() {
        // Every DMP-INF based getter below, standard and state folders alike, resolves from this
        // directory.
        String name = getDataDir() + File.separator + "DMP-INF";
        return new File( name );
    }

    public static File getProjectCacheDir() {
        return new File( getDmpInfDir(), projectCacheDirName );
    }

    public static File getFnDeploymentsDir() {
        return new File( getDmpInfDir(), fnDeploymentsDirName );
    }

    /**
     * The store of the standard (not state) DMP-INF folder: its keys are paths below DMP-INF, so a
     * function deployment is the file fndeployments/<projectId>/<entrypointId>.adb.
     */
    public static NdProjectCacheStore getStandardProjectCacheStore() {
        NdFileProjectCacheStore store = new NdFileProjectCacheStore();
        store.setCacheFolder( getDmpInfDir().getAbsolutePath() );
        return store;
    }

    /**
     * The "functionId" of the function deployment (JSON) recorded in the store for the project's
     * entry point, or null when none is recorded.
     */
    public static String getFunctionId( NdProjectCacheStore store, String projectId, String entrypointId ) throws IOException {
        byte[] deployment = store.readCache( fnDeploymentsDirName + "/" + projectId + "/" + entrypointId );
        // readTree parses the stored bytes as JSON. path returns a missing node when the field is
        // absent, and textValue returns null for that node and for any non-text value, so both
        // cases give null.
        return deployment == null ? null : defaultObjectMapper.readTree( deployment ).path( "functionId" ).textValue();
    }

    public static File getStateFnDeploymentsDir() {
        return new File( getStateDir(), fnDeploymentsDirName );
    }

    public static File getStateDeploymentsDir() {
        return new File( getStateDir(), deploymentsDirName );
    }

    public static File getStateDir() {
        return new File( getDmpInfDir(), stateDirName );
    }

    public static File getDeploymentsDir() {
        return new File( getDmpInfDir(), deploymentsDirName );
    }

    /**
     * The data directory is fixed at the first call and reused afterward, even if DMP_DATA_DIR
     * changes later. createNewFile is skipped when the file already exists.
     */
    public static void createLifecycleMarker() throws IOException {
        if ( lifecycleMarkerFile == null ) {
            File dataDir = new File( getDataDir() );
            lifecycleMarkerFile = new File( dataDir, lifecycleMarkerFlag );
        }
        if ( !lifecycleMarkerExists() ) {
            lifecycleMarkerFile.createNewFile();
        }
    }

    public static boolean lifecycleMarkerExists() throws IOException {

        return lifecycleMarkerFile != null && lifecycleMarkerFile.exists();

    }

    public static void setContextValue(String value) throws IOException{
        contextValue = value;
    }

    public static String getContextValue() throws IOException{
        return contextValue;
    }

    public static void deleteLifecycleMarker() throws IOException {
        if ( lifecycleMarkerExists() ) {
            // The return value of delete is ignored, so a failed delete is silent and the field
            // still points at the file.
            lifecycleMarkerFile.delete();
        }
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }


    /**
     * Uses the internal component test; each call builds a new context instance, and none is
     * cached.
     */
    public static NdDMPContext getContext() {
        return getContextFor( true );
    }

    /**
     * The internal form needs isInDmpComponent; the external form needs
     * NdDMPCommonUtil.isRunningInDMP. When the chosen test fails, the result is null and callers
     * fall back to system properties or defaults.
     */
    public static NdDMPContext getContextFor( boolean isInternal ) {
        NdDMPContext context = null;
        if ( isInternal ) {
            if ( isInDmpComponent() ) {
                context = createContextImpl();
            }
        } else {
            if ( NdDMPCommonUtil.isRunningInDMP() ) {
                context = createContextImpl();
            }
        }
        return context;
    }

    private static NdDMPContext createContextImpl() {
        try {
            // Loads NdDMPContextImpl from this class's own package by name, so the context type is
            // resolved only when a context is needed. Checked reflection errors are wrapped in
            // NdWrappedRuntimeException; runtime exceptions pass through unchanged.
            return (NdDMPContext) Class.forName( NdBeanInfo.getPackageName( NdDMPUtil.class ) + ".NdDMPContextImpl" ).newInstance();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new NdWrappedRuntimeException( e );
        }
    }

    public static String getManagerUrlFromEnv() {
        NdDMPContext context = getContext();
        String url = null;
        if ( context != null ) {
            url = context.getEnv( "DMP_MANAGER_URL" );
        }
        return url;
    }


    public static String getEnvValue( String envVarName ) {
        return lookupEnvOrProperty( envVarName, true );
    }

    /**
     * With a context, only the context environment is read, and a system property is consulted
     * only as the backup for a dotted name. Without a context, only the system property is read.
     */
    public static String lookupEnvOrProperty( String propName, boolean useContext) {

        NdDMPContext context = useContext ? getContext() : getContextFor( false );
        String value = null;
        if ( context != null ) {
            String tempName = propName;
            boolean backup = false;
            // Before checking for the property, check for an environment var that may not use a '.' delimited
            // name instead use a '_'
            if ( !NdSystemProperties.isOSWindows() && propName.indexOf( '.' ) >= 0 ) {
                tempName = propName.replace( '.', '_' );
                backup = true;
            }

            value = context.getEnv( tempName );
            if ( (value == null) && backup ) {
                value = NdSystemProperties.getSystemProperty( propName );
            }
        } else {
            value = NdSystemProperties.getSystemProperty( propName );
        }
        return value;
    }


    /**
     * Returns null outside a component, so callers must check before logging.
     */
    public static Logger getLoggerFor( Class clazz ) {
        Logger logger = null;
        if ( isInDmpComponent() ) {
            logger = LoggerFactory.getLogger( clazz );
        }
        return logger;
    }


    /**
     * The fallback mapper used by getObjectMapper and getFunctionId when no context supplies one;
     * it is built once by the static block below.
     */
    private static ObjectMapper defaultObjectMapper;
    static {
        ObjectMapper mapper = new ObjectMapper();
        // Output is indented, unknown JSON fields are ignored when reading, and null fields are
        // left out when writing.
        mapper.enable( SerializationFeature.INDENT_OUTPUT );
        mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        mapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );
        // Dates are written in UTC with a literal Z, for example 2000-01-02T03:04:05.006Z.
        // SimpleDateFormat is not thread-safe, and Jackson copies a date format it is given before
        // use.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
        formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        mapper.setDateFormat( formatter );

        defaultObjectMapper = mapper;
    }

    public static boolean isDebugDmp() {
        return NdSystemProperties.getBooleanSystemProperty( "nd.debugDMP" );
    }

    public static boolean isDebugBkm(){
        return NdSystemProperties.getBooleanSystemProperty( "nd.debugBKM" );
    }

    /**
     * An unset variable or any value other than "true" in any case gives false.
     */
    public static boolean isInternalRmaRestEnabled() {
        final String envLookup = "ENABLE_INTERNAL_RMA_REST";
        return "true".equalsIgnoreCase( getEnvValue( envLookup  ) );
    }

    public static final String disableAdmKey = "DISABLE_ADM";
    public static boolean isAdmDisabled() {

        // A JVM system property is checked first, then getEnvValue. If either is set, only "true"
        // in any case disables; if neither is set, the result is disabled exactly when the code is
        // not in a component.
        String disableFlag = System.getProperty( disableAdmKey );
        if ( disableFlag == null ) disableFlag = getEnvValue(  disableAdmKey );
        if ( disableFlag != null ) {
            return "true".equalsIgnoreCase( disableFlag );
        }
        else {
            return !isInDmpComponent();
        }
    }


    /**
     * Picks one of three classes by name, in order: the no-logging class when disabled, the 11
     * variant when the platform supports SOAP operation names, otherwise the 10 variant. Each is
     * built through a (NdLocalServer, String, String) constructor.
     */
    public static NdDMPEventLoggingSupport createEventLoggingSupport( NdLocalServer localServer, String agentName, String taskName  ) {
        if( isAdmDisabled() ) {
            try {
                String implName = NdBeanInfo.getPackageName( NdDMPEventLoggingSupport.class ) + ".NdDMPNoEventLoggingSupportImpl";
                return (NdDMPEventLoggingSupport) Class.forName( implName ).getConstructor( NdLocalServer.class, String.class, String.class ).newInstance( localServer, agentName, taskName );
            }
            catch ( RuntimeException e ) {
                throw e;
            }
            catch (Exception e) {
                throw new NdWrappedRuntimeException( e );
            }
        }
        else if ( isSoapOperationSupported() ) {
            try {
                String implName = NdBeanInfo.getPackageName( NdDMPEventLoggingSupport.class ) + ".NdDMPEventLoggingSupportImpl11";
                return (NdDMPEventLoggingSupport) Class.forName(implName)
                        .getConstructor( NdLocalServer.class, String.class, String.class )
                        .newInstance(localServer, agentName, taskName);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new NdWrappedRuntimeException( e );
            }
        }
        else {
            try {
                String implName = NdBeanInfo.getPackageName( NdDMPEventLoggingSupport.class ) + ".NdDMPEventLoggingSupportImpl10";
                return (NdDMPEventLoggingSupport) Class.forName(implName)
                        .getConstructor( NdLocalServer.class, String.class, String.class )
                        .newInstance(localServer, agentName, taskName);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new NdWrappedRuntimeException( e );
            }
        }
    }

    /**
     * An instance method that gives access to the cached static check, which is private.
     */
    public boolean supportsSoapOperations() {
        return isSoapOperationSupported();
    }

    public static NdDMPFunctionDesignEventLoggingSupport createFunctionDesignEventLoggingSupport() {
        try {
            String pkgName = NdBeanInfo.getPackageName( NdDMPFunctionDesignEventLoggingSupport.class );
            String className;
            // Inside a component the Impl class is loaded, otherwise the Base class; both are
            // built with a no-argument constructor.
            if( isInDmpComponent() ) {
                className = pkgName + ".NdDMPFunctionDesignEventLoggingSupportImpl";
            }
            else {
                className = pkgName + ".NdDMPFunctionDesignEventLoggingSupportBase";
            }
            return (NdDMPFunctionDesignEventLoggingSupport)  Class.forName( className )
                    .newInstance();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new NdWrappedRuntimeException( e );
        }
    }





    private static Boolean solutionClientPresent = null;
    /**
     * The class lookup runs once, and its result, found or not, is cached in
     * solutionClientPresent.
     */
    private static boolean isSolutionClientPresent() {
        if ( solutionClientPresent == null ) {
            boolean present = false;
            try {
                Class.forName( "com.fico.dmp.core.SolutionClient" );
                present = true;
            } catch (ClassNotFoundException e) {
                // ignore by design
            }
            solutionClientPresent = present;
        }
        return solutionClientPresent;
    }

    private static Boolean soapOperationSupported;
    /**
     * True only when the platform context class loads and has a public
     * setSoapOperationName(String) method, since getMethod sees public members only. The result is
     * cached after the first call.
     */
    private static boolean isSoapOperationSupported() {
        if( soapOperationSupported == null ) {
            boolean supported = false;
            try {
                Class ctx = Class.forName( "com.fico.dmp.core.ComponentContext" );
                try {
                    ctx.getMethod( "setSoapOperationName", String.class );
                    supported = true;
                } catch (NoSuchMethodException e) {
                    // ignore by design
                }
            } catch (ClassNotFoundException e) {
                // ignore by design
            }

            soapOperationSupported = supported;

        }
        return soapOperationSupported;
    }

    private static final String enableDmpEnvironmentProperty = "nd.enableDMPEnvironment";


    public static ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper;
        NdDMPContext context = getContext();
        if ( context != null ) {
            // The context returns its mapper untyped; a non-ObjectMapper value would throw
            // ClassCastException here.
            objectMapper = (ObjectMapper) context.getObjectMapper();
        } else {
            objectMapper = defaultObjectMapper;
        }
        return objectMapper;
    }

    public static String getSolutionUuid() {
        String solutionUuid = null;
        NdDMPContext context = getContext();
        if ( context != null ) {
            solutionUuid = context.getSolutionUUID();
        }
        return solutionUuid;
    }

    public static String getComponentUuid() {
        String componentUuid = null;
        NdDMPContext context = getContext();
        if ( context != null ) {
            componentUuid = context.getComponentUUID();
        }
        return componentUuid;
    }

    private static File catalinaHome = null;
    /**
     * Cached only after a successful check. While the property is unset or the path does not
     * exist, every call throws again. The check tests existence only, so a plain file would pass.
     */
    public static File getCatalinaHome() {
        if ( catalinaHome == null ) {
            String catalinaHomeStr = NdSystemProperties.getSystemProperty( "CATALINA_HOME" );
            if ( catalinaHomeStr == null ) {
                String msg = "Missing environment variable CATALINA_HOME";
                throw new RuntimeException( msg );
            }
            File catalinaHomeCand = new File( catalinaHomeStr );
            if ( !catalinaHomeCand.exists() ) {
                String msg = "Invalid value of CATALINA_HOME. Directory: " + catalinaHomeCand.getAbsolutePath() + " not found.";
                throw new RuntimeException(  msg );
            }
            catalinaHome = catalinaHomeCand;
        }
        return catalinaHome;
    }

    public static String getComponentRoleId() {
        String componentRoleId = null;
        NdDMPContext context = getContext();
        if ( context != null ) {
            componentRoleId = context.getComponentRoleId();
        }
        return componentRoleId;
    }

    /**
     * The digest input is domain + model + ruleManagerUserId. A null domain becomes "", but a null
     * model or user id becomes the text "null" through concatenation. Bytes use the platform
     * default charset.
     */
    public static String computeSha512Prefix( String domain, String model, String ruleManagerUserId ) {
        if ( domain == null ) {
            domain = "";
        }
        String sha512Prefix = "";
        try {
            MessageDigest md = MessageDigest.getInstance( "SHA-512" );
            md.update( (domain + model + ruleManagerUserId).getBytes() );

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (byte byteDatum : byteData) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
                // example, byte 0x0a gives 266, which is "10a", which gives "0a", so each byte
                // yields exactly two digits.
                sb.append( Integer.toString( (byteDatum & 0xff) + 0x100, 16 ).substring( 1 ) );
            }
            // SHA-512 gives 64 bytes, which is 128 hex characters; the first 32 are kept.
            return sb.toString().substring( 0, 32 );
        } catch (NoSuchAlgorithmException e) {
            throw new NdWrappedRuntimeException(e);
        }

    }

    public static String getSerializedRulesProjectLoaderId( NdServerConfig serverConfig ) {
        // Throws ClassCastException unless serverConfig is an NdDeployRulesServerConfig, and reads
        // only the first rules service config (index 0).
        return ((NdDeployRulesServerConfig)serverConfig).getDeployRulesServiceConfig(0).getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory().getId();
    }


    public static File getLocalhostContextFile( String contextFileName ) {
        // Example: "app" gives CATALINA_HOME/conf/Catalina/localhost/app.xml. This throws whatever
        // getCatalinaHome throws.
        return new File( NdDMPUtil.getCatalinaHome(), "conf/Catalina/localhost/" + contextFileName + ".xml");
    }


    public static boolean isAdmFeatureAvailable(){
        boolean admFeatureAvailable = false;
        if ( isInDmpComponent() ) {

            NdDMPContext context = getContext();
            if ( context != null ) {
                admFeatureAvailable =  context.isADMFeatureAvailable();
            }
        }
        return admFeatureAvailable;
    }

    /**
     * True only when the current user's entry in the design-environment role map has role equal to
     * COMPONENT_ADMIN's value and envId "global". A user with no entry gives false.
     */
    public static boolean isGlobalComponentAdmin(){
        boolean globalCA = false;
        if ( isInDmpComponent() ) {

            // getContext uses the same component test as the guard above, so the context is
            // non-null here while that test holds.
            NdDMPContext context = getContext();
            Map<String,Map<String,String>> usersrolemap= context.getUsersComponentRoleInDesingEnv();
            String userId = context.getUserId();
            if(usersrolemap.get(userId) != null){
                String role = usersrolemap.get(userId).get(roleKey);
                String envId = usersrolemap.get(userId).get(envIdKey);
                if ( (ComponentUserRole.COMPONENT_ADMIN.getValue().equals( role )) && (globalEnvName.equals( envId ) )){
                    globalCA = true;
                }
            }
        }
        return globalCA;
    }

    public static boolean containsControlChars( String str ) {
        boolean result = false;
        // A null string throws NullPointerException. An empty string returns false.
        char[] chars = str.toCharArray();
        for ( int x = 0; x < chars.length; x++ ) {
            Character.UnicodeBlock sc = Character.UnicodeBlock.of( chars[x] );
            // Example: a tab is an ISO control character but also whitespace, so it is allowed;
            // the bell U+0007 is a control character that is not whitespace, so it returns true.
            // Surrogate halves belong to surrogate blocks and are not flagged.
            if ( (Character.isISOControl( chars[x] ) || (chars[x] == '\uffff') || sc == null || sc == Character.UnicodeBlock.SPECIALS )
                    && (!Character.isWhitespace( chars[x] )) && (chars[x] != '\n') && (chars[x] != '\r') ) {
                // don't allow non-whitespace control characters, U+FFFF, characters outside any block, and specials
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isBtmSyncEnabled() {
        boolean btmSyncEnabled = false;
        if ( isInDmpComponent() ) {
            btmSyncEnabled = NdDMComponentFeatureManager.getInstance().isFeatureActive( NdComponentFeature.BTM_SYNC_ENABLE_FOR_DM );
        }
        return btmSyncEnabled;
    }

    public static boolean isDmComponent() {
        // Reads a boolean system property directly, separate from the runtime component test in
        // isInDmpComponent.
        return NdSystemProperties.getBooleanSystemProperty( "IS_DM_COMPONENT" );
    }
}
