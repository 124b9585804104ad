/*
 * Supplies the strings that a template generator inserts into generated deployment code and
 * scripts, all derived from the deployment details returned by getDeploymentDetails(). Class,
 * interface and file names come from resolving a template file name with getFileNameFromTemplate,
 * stripping its directory and extension, and optionally adding the deployment package. A second
 * group of methods acts as template variables: a one-argument call stores a value in a private
 * field, and the no-argument or attribute-taking call returns it later. Conditional methods expand
 * their nested template source through generate(src) only when the server configuration matches,
 * and return an empty string otherwise. getTemplateLoader builds the ordered directory list in
 * which templates are looked up.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerDetails;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdSystemProperties;

import java.util.Properties;
import java.util.Vector;

/**
 * This generator returns values to be applied to template files.
 *
 */
public class NdQDeployerJSR94FileGeneratorImpl extends NdQDeployerJavaFileGeneratorImpl
{
    /**
     * Service and entry point that generation is currently working on, kept only through the
     * matching get and set methods below.
     */
    protected NdDeployRulesServiceConfig         _currentService       ;
    protected NdDeployRulesServiceEntryPointConfig _currentEntryPoint  ;
    protected Vector                             uniqueList            ;

    /**
     * Template variables: each getter returns what its one-argument setter last stored, so it is
     * null, or 0 for the int fields, until a setter has run.
     */
    private String                               returnTypeValue       ;
    private String                               invokeMethodNameValue ;
    private String                               serviceNameValue      ;
    private String                               typeValue             ;
    private String                               nameValue             ;
    private String                               runnerNameValue       ;
    private String                               runnerRetValValue     ;
    private String                               commaValue            ;
    private String                               leadingCommaValue     ;
    private String                               closingCommaValue     ;
    private int                                  paramCountValue       ;
    private int                                  indexValue            ;
    private String                               importPackageValue    ;
    private String                               entryPointIdValue     ;
    protected int                                _methodIndex          ;
    private String                               conversionStartValue  ;
    private String                               conversionEndValue    ;

    /**
     * Separators used to normalize paths, independent of the platform separator that FILE_SEP
     * holds.
     */
    private static final char                    UNIX_SEP              = '/';
    private static final char                    DOS_SEP               = '\\';

    /**
     * Names returned by serverInvocationMethod, chosen by the kind of server superclass.
     */
    protected static final String                METHOD_INVOKE_SERVICE = "invokeService";
    protected static final String                METHOD_INVOKE_SESSION = "invokeSession";

    /**
     * Insert "_ser" in front of the file extension.
     */
     private String serializedName( String fileName )
    {
        // Only the last dot in the whole string counts, so "conf/Server.cfg" becomes
        // "conf/Server_ser.cfg" and a name with no dot, such as "Server", becomes "Server_ser".
        String       serClassName = "";

        if ( fileName.lastIndexOf( "." ) != -1 )
        {
            serClassName= fileName.substring( 0, fileName.lastIndexOf( "." ) ) +
                          "_ser" + fileName.substring( fileName.lastIndexOf( "." ) );
        }
        else
        {
            serClassName= fileName + "_ser";
        }

        return serClassName;
    }



    /**
     * Find the class part of the template file name
     */
    private String baseName( String template )
    {
        // Keeps the text between the last FILE_SEP and the last dot, so with "/" as the separator
        // "gen/MyClient.java" gives "MyClient"; a null template gives null, which callers replace
        // with "unknown".
        String className = null;

        if ( template != null )
        {
            className = template.substring( template.lastIndexOf( FILE_SEP ) + 1,
                                            template.lastIndexOf( "." ) );
        }

        return className;
    }

    protected NdDeployRulesServiceConfig getCurrentService ()
    {
        return _currentService;
    }

    protected void setCurrentService ( NdDeployRulesServiceConfig service )
    {
        _currentService = service;
    }

    protected NdDeployRulesServiceEntryPointConfig getCurrentEntryPoint ()
    {
        return _currentEntryPoint;
    }

    protected void setCurrentEntryPoint ( NdDeployRulesServiceEntryPointConfig entryPoint )
    {
        _currentEntryPoint = entryPoint;
    }

    /**
     * Hook with no effect here; a subclass can insert directories into path, and they are searched
     * before the environment directories.
     */
    protected void prependTemplateDirectories( NdQDeployerDetails deploymentDetails, Vector path )
    {
    }

    /**
     * Hook with no effect here; directories a subclass adds are searched after the phase-specific
     * directory.
     */
    protected void appendTemplateDirectories( NdQDeployerDetails deploymentDetails, Vector path )
    {
    }

    protected String getServerConfigFileName()
    {
        // The name is resolved from the "Prefix.server" template; if that gives null, "unknown" is
        // used so that template output is never null.
        String serverConfigName = getFileNameFromTemplate( "Prefix.server" );
        if ( serverConfigName == null )
        {
            serverConfigName = "unknown";
        }

        // Backslashes are turned into forward slashes, so "conf\\my.server" becomes
        // "conf/my.server" whatever the platform.
        return  serverConfigName.replace( DOS_SEP, UNIX_SEP );
    }

    protected String getSerializedServerConfigFileName()
    {
        return serializedName( getServerConfigFileName() );
    }

    protected String getDManagerConfigFileName()
    {
        // Same resolution as the server config name, using the "Prefix.dmanager" template and the
        // same "unknown" fallback and slash conversion.
        String dManagerConfigName = getFileNameFromTemplate( "Prefix.dmanager" );
        if ( dManagerConfigName == null )
        {
            dManagerConfigName = "unknown";
        }

        return dManagerConfigName.replace( DOS_SEP, UNIX_SEP );
    }

    protected String getSerializedDManagerConfigFileName()
    {
        return serializedName( getDManagerConfigFileName() );
    }

    protected boolean hasDManager()
    {
        // A deployment manager exists exactly when the deployment details carry a non-null
        // deployment manager config.
        boolean hasDM = false;
        com.quarilix.server.qdeployer.NdQDeployerModel deploymentDetails = getDeploymentDetails();

        if ( deploymentDetails.getDeploymentManagerConfig() != null )
        {
            hasDM = true;
        }
        return hasDM;
    }

    protected boolean isDManagerLocal()
    {
        boolean dmgrLocal = false;
        // The rules service's project loader factory names the server manager it uses; that name
        // is looked up among the deployment manager's server manager factories.
        String managerName = ((NdRulesServiceConfig)getDeploymentDetails().getService()).getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory().getServerManagerName();
        // The deployment manager config is dereferenced directly, so it must be non-null here,
        // which hasDManager tests.
        NdDeploymentManagerServerManagerFactory[] serverManagers = getDeploymentDetails().getDeploymentManagerConfig().getDeploymentManagerServerManagerFactory();
        NdFactoryBase serverManager = null;
        for ( int idx = 0; idx < serverManagers.length; idx++ )
        {
            // Only the first factory whose name matches is used; if none matches, serverManager
            // stays null and the result is false.
            if ( serverManagers[ idx ].getServerManagerName().equals( managerName ) )
            {
                serverManager = serverManagers[ idx ];
                break;
            }
        }

        if ( serverManager != null )
        {
            // The manager counts as local only when its Java class is the in-process Java server
            // manager; any other class, such as a remote one, gives false.
            if ( serverManager.getJavaName().
                 equals( "com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager" ) )
            {
                dmgrLocal = true;
            }
        }

        return dmgrLocal;
    }

    protected String  getServiceReturnType( NdDeployRulesServiceConfig service,
                                            NdDeployRulesServiceEntryPointConfig entryPoint )
              throws NdServerException, com.quarilix.template.repository.NdRomException
    {
        // Whether the entry point has an SRL arguments object factory is passed to the extractor
        // as a flag, which can change the return type it reports.
        NdSrlArgumentsObjectFactory srlArgumentsObjectFactory = entryPoint.getSrlArgumentsObjectFactory();
        return getDeploymentDetails().getExtractor().extractServerReturnType( service, entryPoint, (srlArgumentsObjectFactory != null) );
    }

      protected String  getInvokeMethodName( NdDeployRulesServiceConfig           service,
                                             NdDeployRulesServiceEntryPointConfig entryPoint )
    {
        // The method name is built from the Java names of the service name and the entry point id,
        // in that order; either one is left out when its config is null.
        StringBuffer result = new StringBuffer( "" );

        if ( service != null )
        {
            result.append( getDeploymentDetails().convertStringToJavaName( service.getName() ) );
        }

        if ( entryPoint != null )
        {
            result.append( getDeploymentDetails().convertStringToJavaName( entryPoint.getEntryPointId() ) );
        }


        // Just in case they both came back null?!
        if ( result.length() == 0 )
        {
            result.append( "invoke" );
        }

        // Only the first character is lowercased; if the two conversions gave "Loan" and "Check",
        // the result is "loanCheck".
        if ( Character.isUpperCase( result.charAt( 0 ) ) )
        {
            result.setCharAt( 0, Character.toLowerCase( result.charAt( 0 ) ) );
        }

        return result.toString();
    }

    protected String[] getExternalParamTypes( NdDeployRulesServiceConfig service,
                                              NdDeployRulesServiceEntryPointConfig entryPoint )
               throws NdServerException, com.quarilix.template.repository.NdRomException
    {
        // As for the return type, the presence of an SRL arguments object factory is passed as a
        // flag that can change the parameter types extracted.
        NdSrlArgumentsObjectFactory srlArgumentsObjectFactory = entryPoint.getSrlArgumentsObjectFactory();
        return getDeploymentDetails().getExtractor().extractParameterTypes( service, entryPoint, ( srlArgumentsObjectFactory != null ) );
    }

    /**
     * Derive a class name from a template's file name, optionally qualified with the package.
     */
    protected String getClassOrInterfaceName( String templateName,
                                              boolean qualifyName )
    {
        String  className = "";
        String  packageName = "";

        // The template name is first mapped to the generated file name, then reduced to its bare
        // class name by baseName.
        className = getFileNameFromTemplate( templateName );
        className = baseName( className );
        if ( className == null )
        {
            className = "unknown";
        }

        if ( qualifyName )
        {
            packageName = getDeploymentDetails().getDeploymentCode().getPackage();
            // A null or empty package leaves the name unqualified even when qualifyName is true,
            // so "MyServer" with package "com.acme" becomes "com.acme.MyServer", while with an
            // empty package it stays "MyServer".
            if ( ( packageName != null ) && ( packageName.length() > 0 ) )
            {
                className = packageName + "." + className;
            }
        }

        return className;
    }

    protected String getClassOrInterfaceName( String templateName )
    {
        return getClassOrInterfaceName( templateName, false );
    }

    protected String getSerializedServerConfig()
              throws NdServerException
    {
        // Builds Java source text for an array literal of the serialized server config, each byte
        // written as a signed decimal value.
        StringBuffer serializedConfig = new StringBuffer( "" );
        byte[]       serialized = getDeploymentDetails().getSerializedServerConfig();

        // Pack up the byte array into a string. Place commas between, to make a template insertion work.
        // Line breaks every 20 bytes, for neatness.
        for ( int idx = 0; idx < serialized.length; idx++ )
        {
            Byte byteOfSer = new Byte( serialized[ idx ] );
            serializedConfig.append( byteOfSer.toString() );
            // No separator follows the last byte, so bytes {1, -2, 3} give "1, -2, 3".
            if ( idx < serialized.length - 1 )
            {
                serializedConfig.append( ", " );
            }
            if ( ( idx != 0 ) && ( ( idx % 20 ) == 0 ) )
            {
                serializedConfig.append( "\n" );
            }
        }

        return serializedConfig.toString();
    }

    protected String currentReturnType ( boolean arrayAsScalar )
    {
        String retVal = returnTypeValue;
        // returnTypeValue must have been set through returnType(String) before this is called;
        // with arrayAsScalar, "int[]" gives "int" and "String[][]" gives "String", while a type
        // without brackets is returned unchanged.
        if ( ( arrayAsScalar ) && ( returnTypeValue.indexOf( "[" ) != -1 ) )
        {
            // Drop the array brackets to get the element type
            retVal =  returnTypeValue.substring( 0, returnTypeValue.indexOf( "[" ) );
        }

        return retVal;
    }

    protected String currentReturnType ()
    {
        return currentReturnType( false );
    }

    protected String currentType ( boolean arrayAsScalar )
    {
        String retVal = typeValue;
        // Same rule as currentReturnType, applied to the parameter type stored through
        // type(String).
        if ( ( arrayAsScalar ) && ( typeValue.indexOf( "[" ) != -1 ) )
        {
            // Drop the array brackets to get the element type
            retVal =  typeValue.substring( 0, typeValue.indexOf( "[" ) );
        }

        return retVal;
    }

    protected String currentType ()
    {
        return currentType( false );
    }


    

     /**
     * Get a template loader that will specify the path of the generator directory combined with
     *  other common paths
     */
     public NdQDeployerTemplateLoader getTemplateLoader( NdQDeployerDetails deploymentDetails )
    {
        // The resulting search order is the subclass prepends, then the environment directory,
        // then its phase subdirectory, then the subclass appends.
        Vector paths = new Vector();

        String topDir = deploymentDetails.getDeploymentEnvironmentDirectory();
        String servicePhase = deploymentDetails.getDeploymentCode().getDirFromServerClass();

        // Add possible path extension from subclasses
        prependTemplateDirectories( deploymentDetails, paths );

        // Top level extension
        paths.addElement( topDir );

        // Phase-specific extension
        if ( ( servicePhase.equals("asyncstateful" ) ) )
        {
            servicePhase = "stateful";
        }
        paths.addElement( topDir + "/" + servicePhase );

        // Add possible path extension from subclasses
        appendTemplateDirectories( deploymentDetails, paths );

        String[] paths_ary = new String[ paths.size() ];
        paths.copyInto( paths_ary );
        return new NdQDeployerTemplateLoader( paths_ary );
    }

    /**
     * Passing a null service makes the name come from the entry point id alone, which falls back
     * to "invoke" if the entry point is also null.
     */
    public String getInvokeMethodName( NdDeployRulesServiceEntryPointConfig entryPoint )
    {
        return getInvokeMethodName( null, entryPoint );
    }



    /**
     * Convenience method to get the default value for the license path on Windows systems, if no %advisor_license%
     *  is found
     */
    public String dosAdvisorLicense ( )
    {
        String fullHome = NdSystemProperties.getAdvisorHome();
        String defaultHome = null;

        // With no advisor home known, the literal text "%advisor_license%\\license" is returned,
        // to be expanded by the Windows shell later.
        if ( fullHome == null )
        {
            defaultHome = "%advisor_license%\\license";
        }
        else
        {
            // Drops the last backslash-separated part of the home and adds "license", so
            // "C:\\adv\\server" gives "C:\\adv\\license".
            defaultHome = fullHome.substring( 0, fullHome.lastIndexOf( DOS_SEP ) ) +
                          "\\license";
        }

        return defaultHome;
    }

    /**
     * Convenience method to get the default value for the license path on UNIX systems, if no $advisor_license$
     *  is found
     */
    public String unixAdvisorLicense ( )
    {
        String fullHome = NdSystemProperties.getAdvisorHome();
        String defaultHome = null;

        if ( fullHome == null )
        {
            defaultHome = "%advisor_license%/license";
        }
        else
        {
            // The home is cut at its last backslash here too; only the appended separator differs
            // from dosAdvisorLicense, giving a forward-slash "/license" suffix.
            defaultHome = fullHome.substring( 0, fullHome.lastIndexOf( DOS_SEP ) ) +
                          "/license";
        }

        return defaultHome;
    }

    /**
     * Convenience method to get the default value for the server path on Windows systems, if no %advisor_home%
     *  is found
     */
    public String dosAdvisorServerHome ( )
    {
        String fullHome = NdSystemProperties.getAdvisorHome();
        // The advisor home is returned as it is when known; only a null home is replaced by the
        // placeholder.
        String defaultHome = fullHome;

        if ( fullHome == null )
        {
            defaultHome = "%advisor_home%";
        }

        return defaultHome;
    }

    /**
     * Convenience method to get the default value for the server path on UNIX systems, if no $advisor_home$
     *  is found
     */
    public String unixAdvisorServerHome ( )
    {
        String fullHome = NdSystemProperties.getAdvisorHome();
        String defaultHome = fullHome;

        if ( fullHome == null )
        {
            // A null home becomes the shell variable reference "${ADVISOR_HOME}" for UNIX scripts.
            defaultHome = "${ADVISOR_HOME}";
        }

        return defaultHome;
    }

    public String returnType( NdGenerator.CommandAttributes del )
    {
        // The command's attributes are read as Properties; the "arrayAsScalar" attribute goes
        // through getAttribute with "false" as the default.
        String key = ((Properties)del).getProperty( "arrayAsScalar" );
        String booleanVal = getAttribute( key,
                                          "false" );
        // new Boolean(String) is true only for "true" in any letter case, so any other value keeps
        // the array brackets.
        return currentReturnType(new Boolean( booleanVal ).booleanValue() );
    }

    public void returnType( String retType )
    {
        returnTypeValue = retType;
    }

    public String invokeMethodName( )
    {
        return invokeMethodNameValue;
    }

    public void invokeMethodName( String method )
    {
        invokeMethodNameValue = method;
    }

    public String serviceName( )
    {
        String value = null;
        // An unset or empty service name falls back to the name of the first deploy rules service
        // in the server config, which must then have at least one.
        if ( ( serviceNameValue == null ) || ( serviceNameValue.length() <= 0 ) )
        {
            value = ( (NdServiceConfig)getDeploymentDetails().getServerConfig().
                      getDeployRulesServiceConfig() [ 0 ] ).getName();
        }
        else
        {
            value = serviceNameValue;
        }
        return value;
    }

    public void serviceName( String value )
    {
        serviceNameValue = value;
    }

    /**
     * Same "arrayAsScalar" handling as returnType, but for the parameter type stored through
     * type(String).
     */
    public String type( NdGenerator.CommandAttributes del )
    {
        String key = ((Properties)del).getProperty( "arrayAsScalar" );
        String booleanVal = getAttribute( key,
                                          "false" );
        return currentType( new Boolean( booleanVal ).booleanValue() );
    }

    public void type( String type )
    {
        typeValue = type;
    }

    public String name( )
    {
        return nameValue;
    }

    public void name( String name )
    {
        nameValue = name;
    }

    public String runnerName( )
    {
        return runnerNameValue;
    }

    public void runnerName( String name )
    {
        runnerNameValue = name;
    }

    public String runnerRetVal( )
    {
        return runnerRetValValue;
    }

    public void runnerRetVal( String retVal )
    {
        runnerRetValValue = retVal;
    }

    public String comma( )
    {
        return commaValue;
    }

    public void comma( String value )
    {
        commaValue = value;
    }

    public String leadingComma( )
    {
        return leadingCommaValue;
    }

    public void leadingComma( String value )
    {
        leadingCommaValue = value;
    }

    public String closingComma( )
    {
        return closingCommaValue;
    }

    public void closingComma( String value )
    {
        closingCommaValue = value;
    }

    public String paramCount( )
    {
        // The count is given to templates as decimal text, so a stored 3 gives "3";
        // paramCountAsInt gives the raw number.
        String count = String.valueOf( paramCountValue );
        return count;
    }

    public int paramCountAsInt( )
    {
        return paramCountValue;
    }


    public void paramCount( int count )
    {
        paramCountValue = count;
    }

    public String index()
    {
      return String.valueOf( indexValue );
    }

    public void index(int i )
    {
      indexValue = i;
    }

    public String importPackage()
    {
      return importPackageValue;
    }

    public void importPackage( String p )
    {
      importPackageValue = p;
    }

    public String entryPointId()
    {
      return entryPointIdValue;
    }

    public void entryPointId( String p )
    {
      entryPointIdValue = p;
    }

    /**
     * Get the package name.
     */
    public String packageName()
    {
       return getDeploymentDetails().getDeploymentCode().getPackage();
    }

    /**
     * Get the full package path name.
     */
    public String packagePath()
    {
      return getDeploymentDetails().getDeploymentCode().getPackagePath();
    }

    /**
     * Get the package path name with UNIX separators.
     */
    public String packageUnixPath()
    {
       String s = packagePath();
       // The platform separator is replaced only when it differs, so on UNIX the package path is
       // returned as it is.
       if (NdQDeployerConstants.FILE_SEP_CHAR != UNIX_SEP)
          s = s.replace (NdQDeployerConstants.FILE_SEP_CHAR, UNIX_SEP);
       return s;
    }

    /**
     * Get the package path name with DOS separators.
     */
    public String packageDosPath()
    {
       String s = packagePath();
       // On Windows the separators already match and the path is returned as it is; elsewhere each
       // platform separator becomes a backslash.
       if (NdQDeployerConstants.FILE_SEP_CHAR != DOS_SEP)
          s = s.replace (NdQDeployerConstants.FILE_SEP_CHAR, DOS_SEP);
       return s;
    }

    /**
     * Get the full path to generated code.
     */
    public String fullCodePath()
    {
      return getDeploymentDetails().getDeploymentCode().getCodePath();
    }

    /**
     * Return the top-level package name.  With com.quarilix.server
     * as an example, this function returns com.
     */
    public String packageTop( )
    {
        String packagePart = packageName();
        String topPackage = "";
        // A null package gives "", and a package with no dot is returned whole.
        if (packagePart != null)
        {
           if ( packagePart.indexOf( "." ) != -1 )
           {
              topPackage = packagePart.substring( 0, packagePart.indexOf( "." ) );
           }
           else
           {
              topPackage = packagePart;
           }
        }
        return topPackage;
    }

    public String serverConfigFileName( )
    {
        return getServerConfigFileName();
    }

    public String serializedServerConfigFileName( )
    {
        return getSerializedServerConfigFileName();
    }

    public String dManagerConfigFileName( )
    {
        return getDManagerConfigFileName();
    }

    public String serializedDManagerConfigFileName( )
    {
        return getSerializedDManagerConfigFileName();
    }


    /**
     * Returns class name of client side.
     */
    public String clientClassName()
    {
      // Each of the name methods below resolves its own template file name; the "FullName" forms
      // add the deployment package through getClassOrInterfaceName.
      return getClassOrInterfaceName( "PrefixClient.java" );
    }

    /**
     * Returns class name of client side (full).
     */
    public String clientClassFullName()
    {
      return getClassOrInterfaceName( "PrefixClient.java", true );
    }

    /**
     * Returns class name of server side.
     */
    public String serverClassName()
    {
      return getClassOrInterfaceName( "PrefixServer.java" );
    }

    /**
     * Returns class name of server side (full).
     */
    public String serverClassFullName()
    {
      return getClassOrInterfaceName( "PrefixServer.java", true);
    }

    /**
     * Returns class name of processor side.
     */
    public String processorClassName()
    {
      return getClassOrInterfaceName( "PrefixProcessor.java" );
    }

    /**
     * Returns class name of processor side (full).
     */
    public String processorClassFullName()
    {
      return getClassOrInterfaceName( "PrefixProcessor.java", true );
    }

    /**
     * Returns class name of deployment manager side.
     */
    public String dManagerClassName()
    {
      return getClassOrInterfaceName( "PrefixDManager.java" );
    }

    /**
     * Returns class name of deployment manager side (full).
     */
    public String dManagerClassFullName()
    {
      return getClassOrInterfaceName( "PrefixDManager.java", true );
    }

    /**
     * Returns class name of runtime internals side.
     */
    public String runnerClassName(  )
    {
       return getClassOrInterfaceName( "PrefixRunner.java" );
    }

    /**
     * Returns class name of runtime internals side (full).
     */
    public String runnerClassFullName(  )
    {
       return getClassOrInterfaceName( "PrefixRunner.java", true );
    }

    /**
     * Returns name of runscript
     */
    public String runScriptName()
    {
      // Returns the resolved file name as it is, with no stripping, and null if the template does
      // not resolve.
      return getFileNameFromTemplate( "PrefixRun.bat" );
    }

    /**
     * Returns name of build script
     */
    public String buildScriptName()
    {
      return getFileNameFromTemplate( "PrefixBuild.bat" );
    }

    /**
     * Returns the server configuration name
     */
    public String serverConfigName()
    {
      return ( (NdServerConfig) getDeploymentDetails().getServerConfig() ).getName();
    }



    /**
     * Return the file separator that applies to the current system, according to
     *  Java. 
     */
    public String fileSep( )
    {
        return FILE_SEP;
    }

    /**
     * Return the parent class for the service server.
     */
    public String parentServerClassName( )
    {
        String parentName = parentServerClassFullName();
        // This strips the package, so "com.quarilix.server.deploy.NdStatelessServer" gives
        // "NdStatelessServer". A name without dots is returned unchanged.
        if ( parentName.indexOf( "." ) != -1 )
        {
            parentName = parentName.substring( parentName.lastIndexOf( "." ) + 1 );
        }
        return parentName;
    }

    /**
     * Return the fully-qualified parent class for the service server.
     */
    public String parentServerClassFullName( )
    {
        return getDeploymentDetails().getDeploymentCode().getServerSuperClass();
    }

    /**
     * Returns correct method for calling the server.
     */
    public String serverInvocationMethod( )
    {
        String className = parentServerClassFullName();
        String methodName = "";
        // Both stateful superclasses use the session method; any superclass not listed here gives
        // "".
        if ( "com.quarilix.server.deploy.NdStatelessServer".equals( className ) )
        {
            methodName = METHOD_INVOKE_SERVICE;
        }
        else if ( "com.quarilix.server.deploy.NdAsynchronousStatefulServer".equals( className ) )
        {
            methodName = METHOD_INVOKE_SESSION;
        }
        else if ( "com.quarilix.server.deploy.NdSynchronousStatefulServer".equals( className ) )
        {
            methodName = METHOD_INVOKE_SESSION;
        }

        return methodName;
    }

    /**
     * Return the serialized server config object. This has to be put to literal text
     */
    public String serializedServerConfig() throws NdServerException
    {
        // The result is meant to be pasted between the braces of a byte array literal in the
        // generated source.
        return getSerializedServerConfig( );
    }

    public String conversionStart( )
    {
        return conversionStartValue;
    }

    public void conversionStart( String value )
    {
        conversionStartValue = value;
    }

    public String conversionEnd( )
    {
        return conversionEndValue;
    }

    public void conversionEnd( String value )
    {
        conversionEndValue = value;
    }

    /**
     * Returns an empty string for a single-entry point, but gives results when multi-
     *  entry point server is detected.
     */
    public String isMultiEntryPoint( NdGenerator.GeneratorSource src )
    {
        NdDeployRulesServiceConfig[]             services                 = null              ;
        NdDeployRulesServiceEntryPointConfig[]   entryPoints              = null              ;
        int                            entryPointCount          = 0                 ;
        String result                                                       = ""          ;

        services = getDeploymentDetails().getServerConfig().getDeployRulesServiceConfig();
        // Entry points are counted across all services, so two services with one entry point each
        // give 2 and still count as multi-entry.
        for ( int serviceIdx = 0; serviceIdx < services.length; serviceIdx++ )
        {
            entryPoints = services[ serviceIdx ].getDeployRulesServiceClientContextFactory().
                                                  getDeployRulesServiceEntryPointConfig();
            for ( int entryIdx = 0; entryIdx < entryPoints.length; entryIdx++ )
            {
                entryPointCount++;
            }
        }
        // The nested template source is expanded only for more than one entry point; one or none
        // gives "".
        if ( entryPointCount > 1 )
        {
          result = generate( src );
        }

        return result;
    }


    /**
     * Returns an empty string for non-stateless servers, but generates the result if this is a stateless
     *  server.
     */
    public String isStatelessSession( NdGenerator.GeneratorSource src )
    {
        String result = "";
        String superClass = getDeploymentDetails().getDeploymentCode().getServerSuperClass();
        // Only the exact stateless server class matches; any other superclass, or a subclass of
        // it, gives "".
        if ( superClass.equals( "com.quarilix.server.deploy.NdStatelessServer" ) )
        {
          result = generate( src );
        }

        return result;
    }

    /**
     * Returns an empty string for non-stateful servers, but generates the result if this is a stateful
     *  server.
     */
    public String isStatefulSession( NdGenerator.GeneratorSource src )
    {
        String result = "";
        String superClass = getDeploymentDetails().getDeploymentCode().getServerSuperClass();
        // Only the asynchronous stateful superclass matches here, so a synchronous stateful server
        // gives "", even though serverInvocationMethod treats both stateful kinds alike.
        if ( superClass.equals( "com.quarilix.server.deploy.NdAsynchronousStatefulServer" ) )
        {
          result = generate( src );
        }

        return result;
    }
}
