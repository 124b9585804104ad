/*
 * Supplies the values and conditional sections that a code generator reads when it writes the
 * server, client, runner, deployment-manager, project and build-script files for a rules-service
 * deployment, in Java or in the .NET languages J#, C# and Visual Basic. Methods that take a
 * GeneratorSource return the output of generate() for that block, or an empty string, depending on
 * the deployment model or on attributes such as os, type and value. Other public methods come in
 * same-named getter/setter pairs over the protected fields, which hold the entry point and
 * parameter currently being written. method()/clientMethod() loop over every service entry point
 * and set those fields before each generate() call, and parameter() does the same for each
 * argument, so commands nested inside these blocks only see meaningful values while the loops run.
 * The configured target language decides the file extension, the compiler, and which output file a
 * class name is read from.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.ComSupportLibrary;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdServiceInvocationResult;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.deploy.tools.NdServerConfigSerializer;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.feature.NdComponentFeatureManagerFactory;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Per-entry-point and per-parameter state lives in the fields at the end of the class. Several
 * methods only work after a loop has set that state, for example parameter(), defaultReturnValue()
 * and hasParameter(), so the order of commands in the generator input matters.
 */
public class NdQDeployerJavaFileGeneratorImpl extends NdQDeployerDefFileGeneratorImpl implements Serializable {

    /**
     * Inserts "_ser" before the last dot of the whole string, so "./cfg/app.server" becomes
     * "./cfg/app_ser.server". A name with no dot gets the suffix at the end, so "app" becomes
     * "app_ser". The last dot is searched over the whole path, directories included.
     */
    protected String serializeConfigFileName(String   r_configFileName) {
	String retVal  = "";
	if ( r_configFileName.lastIndexOf(".") != -1 ) {
	    retVal = r_configFileName.substring(0,r_configFileName.lastIndexOf(".")) + 
		"_ser" + r_configFileName.substring(r_configFileName.lastIndexOf(".")) ;
	} else
	    retVal = r_configFileName + "_ser";
	return retVal;
    }

    /**
     * Takes the text between the last FILE_SEP and the last dot, so "/out/LoanServer.java" gives
     * "LoanServer". A null path gives null, which getClassOrInterfaceName turns into "unknown".
     * The path must contain a dot after its last separator.
     */
    protected String getClassNameFromPath(String path) {
	String retVal = null;
	if (path != null)
	    retVal = path.substring(path.lastIndexOf(FILE_SEP) + 1, path.lastIndexOf("."));
	return retVal;
    }

    /**
     * The entry-point loops also assign currentService and currentEntryPoint directly, so these
     * accessors can return null outside those loops.
     */
    protected NdDeployRulesServiceConfig  getCurrentService() {
	return currentService; 
    }
    
    protected  void  setCurrentService( NdDeployRulesServiceConfig   currentService )  { 
	this. currentService = currentService; 
    }
    
    protected NdDeployRulesServiceEntryPointConfig  getCurrentEntryPoint() {
	return currentEntryPoint; 
    }
    
    protected  void  setCurrentEntryPoint( NdDeployRulesServiceEntryPointConfig   currentEntryPoint )  { 
	this. currentEntryPoint = currentEntryPoint; 
    }

    /**
     * Empty here. getTemplateLoader calls it before the standard directories are added, so
     * anything put into dirList comes first in the loader's list.
     */
    protected void prependTemplateDirectories(NdQDeployerModel model,Vector dirList) {
    }

    /**
     * Empty here. getTemplateLoader calls it after the standard directories, so anything added
     * here comes last in the loader's list.
     */
    protected void appendTemplateDirectories(NdQDeployerModel model,Vector dirList) {
    }
    
    /**
     * A missing target language is reported as "" rather than null, so template text that prints
     * it never prints "null".
     */
    public String targetLanguage() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      if (targetLang==null)
          targetLang = "";
      return targetLang;
    }
    
    /**
     * Maps the target language to the extension of the generated source files. Null or any
     * language other than J#, C# and Visual Basic keeps the default "java", so "Java" and an unset
     * language behave the same here.
     */
    public String fileExtension() {
      String fileExt = "java";
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      if (targetLang!=null) {
        if (targetLang.equals("J#"))
          fileExt = "jsl";
        else if (targetLang.equals("C#"))
          fileExt = "cs";
        else if (targetLang.equals("Visual Basic"))
          fileExt = "vb";
      }
      return fileExt;
    }
    
    /**
     * Looks up the output file produced for the "Prefix.server" template and makes it relative to
     * the deployment directory with getRelativeFileName. If that template yields no file the
     * result is the literal "unknown", which later shows up in generated code instead of a path.
     */
    protected String getServerConfigFileName() {
	String  templateFileName = getFileNameFromTemplate("Prefix.server") ;
	String configFileName = "";
	if (templateFileName==null) 
	    configFileName="unknown";
        else
	    configFileName = getRelativeFileName( templateFileName, getDeploymentDetails().getDeploymentCode().getDirectory() ) ;
	return configFileName;
    }

    /**
     * Applies the "_ser" naming to the relative server config path, so "./cfg/app.server" becomes
     * "./cfg/app_ser.server".
     */
    protected String getSerializedServerConfigFileName() {
	return serializeConfigFileName(getServerConfigFileName());
    }

    /**
     * Same as getServerConfigFileName, but for the "Prefix.dmanager" template, with "unknown" when
     * that template yields no file.
     */
    protected String getDManagerConfigFileName() {
	String  templateFileName = getFileNameFromTemplate("Prefix.dmanager") ;
	String configFileName = "";
	if (templateFileName == null)
	    configFileName = "unknown";
        else
	    configFileName = getRelativeFileName( templateFileName, getDeploymentDetails().getDeploymentCode().getDirectory() ) ;
	return configFileName;
    }

    /**
     * Removes everything up to and including the first occurrence of rootDirectory, prefixes "."
     * (or ".\" when the root ends in a backslash), then turns every backslash into a forward
     * slash. With root "C:\p" and file "C:\p\cfg\a.server" the cut gives "\cfg\a.server", then
     * ".\cfg\a.server", then "./cfg/a.server". With root "C:\p\" the cut gives "cfg\a.server" and
     * the same final result. An empty root, or one not found in the path, only converts the
     * slashes.
     */
    protected String getRelativeFileName(String templateFileName, String rootDirectory) {
	boolean foundDirectoryInFilePath = false; 
        
	int rootLength = rootDirectory.length();
	int filePathIndex = templateFileName.indexOf(rootDirectory);
	// An empty root would match at index 0 and strip nothing, yet still get the "." prefix, so it
	// is excluded by the length test.
	if (filePathIndex > -1 && rootLength > 0) {
	   templateFileName = templateFileName.substring(filePathIndex + rootLength);
	   foundDirectoryInFilePath = true;
        }

	if (foundDirectoryInFilePath) {
	   if (rootDirectory.endsWith("\\"))
	     templateFileName = ".\\" +  templateFileName;
	   else  
	     templateFileName = "." +  templateFileName;
         }

	// Forward slashes are used in every case, also for Windows paths, so the result can be
	// embedded in both script and source text.
	return templateFileName.replace('\\','/');
    }

    protected String getSerializedDManagerConfigFileName() {
	return serializeConfigFileName(getDManagerConfigFileName());
    }

    /**
     * True whenever the deployment defines a deployment-manager configuration at all.
     * isDManagerLocal relies on this being checked first.
     */
    protected boolean hasDManager() {
	boolean retVal = false;
	if ( getDeploymentDetails().getDeploymentManagerConfig() != null )  
	    retVal = true;
	return retVal;
    }

    /**
     * Finds the deployment-manager server-manager factory whose name equals the server-manager
     * name of the service's project loader factory. It then reads that factory's Java name as a
     * ServerManagerType constant and asks whether that type is local. The deployment-manager
     * config must be non-null, which the hasDManager(...) command ensures by testing hasDManager()
     * first in each && chain. No matching factory gives false, and a Java name that is not an enum
     * constant makes valueOf throw IllegalArgumentException.
     */
    protected boolean isDManagerLocal() {
	boolean retVal = false;
	String serverManagerName = getDeploymentDetails().getService().getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory().getServerManagerName();

	NdDeploymentManagerServerManagerFactory[] dManagerFactoryVec = 
		getDeploymentDetails().getDeploymentManagerConfig().getDeploymentManagerServerManagerFactory();
	NdDeploymentManagerServerManagerFactory   dManagerFactory    = null;

	for (int i=0; i < dManagerFactoryVec.length; i++) {
           // The first factory with an equal name wins, so with duplicate names only the earliest
           // in the array counts.
           if ( dManagerFactoryVec[i].getServerManagerName().equals(serverManagerName)  ) {
	      dManagerFactory = dManagerFactoryVec[i];
 	      break;
           }
        }

	if (  dManagerFactory != null && 
	     NdDeploymentConstants.ServerManagerType.valueOf(dManagerFactory.getJavaName()).isLocal() )    
	          retVal = true;
	return retVal;
    }

    /**
     * Returns the extractor's native type object rather than a type name. defaultReturnValue
     * passes it to NdDotNETLib to tell enums and .NET value types apart. The boolean tells the
     * extractor whether the entry point has an arguments-object factory.
     */
    protected Object getServiceNativeReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
      NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)getDeploymentDetails().getExtractor();

      return extractor.extractServerNativeReturnType(r_service,r_entryPoint,srlArgumentsType != null);
    }

    protected String getServiceClientReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      return resolveServiceReturnType(r_service, r_entryPoint, true);
    }

    protected String getServiceReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      return resolveServiceReturnType(r_service, r_entryPoint, false);
    }

    /**
     * Shared by the client and server return-type getters. The flag only chooses which extractor
     * method produces the type name. When the name is NdServiceInvocationResult and the
     * functional's boxed return type is not void, the per-entry-point result class name replaces
     * it, so generated signatures return the specific result type instead of the generic
     * invocation result.
     */
    private String resolveServiceReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint, boolean r_useClientContext) 
								throws NdServerException, NdRomException {
      String retVal = null;
      NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
      NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)getDeploymentDetails().getExtractor();

      if (r_useClientContext)
        retVal = extractor.extractServerClientReturnType(r_service,r_entryPoint,srlArgumentsType != null);
      else
        retVal = extractor.extractServerReturnType(r_service,r_entryPoint,srlArgumentsType != null);

      if (retVal.equals(NdServiceInvocationResult.class.getName())) {
        // The void test uses the model's own service rather than r_service. For a void functional
        // the generic NdServiceInvocationResult name is kept.
        if (!"void".equalsIgnoreCase(getDeploymentDetails().getExtractor().extractFunctionalBoxedReturnType(
            getDeploymentDetails().getService(), 
            r_entryPoint,
            r_entryPoint.getSrlArgumentsObjectFactory()!= null)))
              retVal = getEntryPointResultClassName(r_entryPoint.getEntryPointId());
      }

      return retVal;
    }
    
    /**
     * The model supplies the result class name for an entry point id. generateEntryPointMethods
     * stores it with entryPointResultClass, and returnStatement builds a "new <name>(retVal)"
     * expression from it.
     */
    protected String getEntryPointResultClassName(String r_entryPointId) {
      return getDeploymentDetails().getInvokerMapperEntryPointResultClassName(r_entryPointId);
    }

    protected String getServiceClientBoxedReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      return resolveServiceBoxedReturnType(r_service, r_entryPoint, true);
    }

    protected String getServiceBoxedReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      return resolveServiceBoxedReturnType(r_service, r_entryPoint, false);
    }

    /**
     * Reads the SRL return type declared on the invocation functional, so the entry point must
     * have one. generateEntryPointMethods uses this as returnTypeName for server methods, and
     * simpleReturnType later shortens it.
     */
    protected String getReturnTypeName(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
      return r_entryPoint.getSrlInvocationFunctional().getSrlReturnType();
    }
    
    /**
     * Boxed counterpart of resolveServiceReturnType, without the result-class substitution. The
     * flag again only selects the client or the server extractor method.
     */
    private String resolveServiceBoxedReturnType(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint, boolean r_useClientContext) 
								throws NdServerException, NdRomException {
      String retVal = null;
      NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
      NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)getDeploymentDetails().getExtractor();

      if (r_useClientContext)
        retVal = extractor.extractServerClientBoxedReturnType(r_service,r_entryPoint,srlArgumentsType != null);
      else
        retVal = extractor.extractServerBoxedReturnType(r_service,r_entryPoint,srlArgumentsType != null);

      return retVal;
    }
    
    /**
     * Appends the Java-style service name and entry point id, falls back to "invoke" when both are
     * null, then lower-cases the first character. Service "Loan" with entry point "Check" gives
     * "loanCheck" if the conversion keeps those words as they are. No service and no entry point
     * gives "invoke".
     */
    protected String getInvokeMethodName(NdDeployRulesServiceConfig r_service,
            NdDeployRulesServiceEntryPointConfig r_entryPoint) {
        StringBuffer buff = new StringBuffer("");
        if (r_service != null)
            buff.append(getDeploymentDetails().convertStringToJavaName(r_service.getName()));
        if (r_entryPoint != null)
            buff.append(getDeploymentDetails().convertStringToJavaName(r_entryPoint.getEntryPointId()));
        if (buff.length() == 0)
            buff.append("invoke");
        
        // charAt(0) is safe here because the fallback above guarantees at least one character.
        if (Character.isUpperCase(buff.charAt(0))) {
            buff.setCharAt(0, Character.toLowerCase(buff.charAt(0)));
        }

        return buff.toString();
    }
    
    /**
     * The extractor is told whether an arguments-object factory exists, and the returned array
     * decides paramCount when parameter() runs for a server method.
     */
    protected String[] getExternalParamTypes(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
        NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
        getDeploymentDetails().getExtractor();
        return getDeploymentDetails().getExtractor().extractParameterTypes(r_service, r_entryPoint, srlArgumentsType != null);
    }
    
    /**
     * Client-side parameter types. parameter() then passes each one through
     * webServiceClientTypeName.
     */
    protected String[] getExternalClientParamTypes(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint)
                                                throws NdServerException, NdRomException {
        NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
        getDeploymentDetails().getExtractor();
        return getDeploymentDetails().getExtractor().extractClientParameterTypes(r_service, r_entryPoint, srlArgumentsType != null);
    }
    
    /**
     * Boxed server-side types, read by index alongside getExternalParamTypes, so both arrays are
     * expected to have the same length.
     */
    protected String[] getExternalBoxedParamTypes(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint) 
								throws NdServerException, NdRomException {
        NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
        return getDeploymentDetails().getExtractor().extractParameterBoxedTypes(r_service, r_entryPoint, srlArgumentsType != null);
    }
    
    /**
     * Boxed client-side types. parameter() converts them in the same loop as the unboxed client
     * types, by the same index.
     */
    protected String[] getExternalBoxedClientParamTypes(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint)
                                                throws NdServerException, NdRomException {
        NdSrlArgumentsObjectFactory srlArgumentsType = r_entryPoint.getSrlArgumentsObjectFactory();
        return getDeploymentDetails().getExtractor().extractClientParameterBoxedTypes(r_service, r_entryPoint, srlArgumentsType != null);
    }
    
    /**
     * Derives a class name from the output file of a template, so the names in generated code
     * match the files actually written. With usePackage and package "pkg.sub", a template
     * producing ".../LoanServer.java" gives "pkg.sub.LoanServer". A null or empty package leaves
     * the name unqualified, and a template with no output file gives "unknown" or
     * "pkg.sub.unknown".
     */
    protected String getClassOrInterfaceName(String templateFileName, boolean usePackage) {
        String name = null;
        name = getClassNameFromPath(getFileNameFromTemplate(templateFileName));
        if (name == null) {
            name ="unknown";
        }
        
        if (usePackage) {
            String qualifier = getDeploymentDetails().getDeploymentCode().getPackage();
            if (qualifier != null && qualifier.length() > 0) {
                name = qualifier + "." + name;
            }
        }
        return name;
    }


    /**
     * Emits the block only when the deployment code has a non-empty HTTP location, so template
     * text that depends on a URL-based server config is skipped otherwise.
     */
    public String hasServerConfigUrl(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException, NdRomException 
    {
        String r_url = getDeploymentDetails().getDeploymentCode().getHttpLocation();
        String r_response = "";
        if ((r_url != null) && (r_url.length() > 0))
        {
            r_response = generate(r_generatorSource);
        }
        return r_response;
    }

    public String serverConfigUrl() 
    {
        String r_url = null;
        r_url = getDeploymentDetails().getDeploymentCode().getHttpLocation();
        if ((r_url != null) && (r_url.length() > 0))
        {
            return r_url;
        }
        String serverConfigFile = getFileNameFromTemplate("Prefix.server");
        if (serverConfigFile == null)
            serverConfigFile = "unknown";
        serverConfigFile = serverConfigFile.replace('\\','/');
        r_url = "File:///" + serverConfigFile;
        return r_url;
    }

    protected String getClassOrInterfaceName(String templateFileName) {
	return getClassOrInterfaceName(templateFileName, false);
    }

    /**
     * Converts the model's serialized server config into a form suited to the target language via
     * NdServerConfigSerializer.
     */
    protected String getSerializedServerConfig() throws NdServerException {
	return NdServerConfigSerializer.convertSerializedServerConfig(getDeploymentDetails().getSerializedServerConfig(), getDeploymentDetails().getSubConfig().getTargetLanguage());
    }

    /**
     * With arrayAsScalar, everything from the first "[" onward is cut, so "int[][]" gives "int"
     * and "Item[]" gives "Item". Without it, or for a non-array type, the stored returnType comes
     * back unchanged. returnType must have been set, or indexOf fails on null.
     */
    protected String  currentReturnType(boolean arrayAsScalar) {
	String returnValue = returnType;
	if ( arrayAsScalar && returnType.indexOf("[") != -1 ) 
	    returnValue = returnType.substring(0, returnType.indexOf("[") ) ;
	return returnValue;
    }

    protected String  currentReturnType() {
	return currentReturnType(false);
    }

    /**
     * Same cut applied to boxedReturnType, so "Double[]" gives "Double" when arrayAsScalar is
     * true.
     */
    protected String currentBoxedReturnType(boolean arrayAsScalar) {
	String returnValue = boxedReturnType;
	if ( arrayAsScalar && boxedReturnType.indexOf("[") != -1 ) 
	    returnValue = boxedReturnType.substring(0, boxedReturnType.indexOf("[") ) ;
	return returnValue;
   
    }
    
    /**
     * Same cut applied to the current parameter type, which parameter() sets per argument.
     */
    protected String  currentType(boolean arrayAsScalar) {
	String returnValue = type;
	if ( arrayAsScalar && type.indexOf("[") != -1 ) 
	    returnValue = type.substring(0, type.indexOf("[") ) ;
	return returnValue;
    }

    protected String currentType() {
	return currentType(false);
    }

    /**
     * Same cut applied to the current boxed parameter type.
     */
    protected String currentBoxedType(boolean arrayAsScalar) {
	String returnValue = boxedType;
	if ( arrayAsScalar && boxedType.indexOf("[") != -1 ) 
	    returnValue = boxedType.substring(0, boxedType.indexOf("[") ) ;
	return returnValue;
   
    }

    /**
     * Builds the search directory list in three stages (prepend hook, standard directories, append
     * hook) and passes it to the loader in that order. The loader is also stored on the model, so
     * later file-name lookups use the same loader.
     */
    @Override
    public NdQDeployerTemplateLoader getTemplateLoader(NdQDeployerModel model) {
	Vector dirList = new Vector();
	prependTemplateDirectories(model,dirList);
	getTemplateDirectories(model, dirList);
	appendTemplateDirectories(model, dirList);
	// Vector.copyInto needs an array at least as large as the vector, which sizing it from
	// dirList.size() guarantees.
	String[] dirArray = new String[dirList.size()];
	dirList.copyInto(dirArray);
	NdQDeployerTemplateLoader loader = new NdQDeployerTemplateLoader(dirArray, isNewWebService(model));
	model.setTemplateLoader(loader);
	return loader;
    }

    private boolean isNewWebService(NdQDeployerModel model) {
        return model.isNewWebService() ;
    }

    /**
     * Adds directories from most general to most specific. With environment dir "env",
     * server-class dir "srv", subtype subdir "ws", client type "cl" and clients dir "clients", the
     * list is env, env/ws, env/srv, env/srv/ws, env/srv/clients/cl. The subtype and client-type
     * entries are only added when those values are set.
     */
    protected void getTemplateDirectories(NdQDeployerModel model, Vector dirList) {
	String targetLang = model.getDeploymentEnvironmentDirectory();
	String deployCode = model.getDeploymentCode().getDirFromServerClass();
	String clientType = model.getDeploymentCode().getClientType();
	String subdir     = model.getDeploymentEnvironmentSubTypeSubDirectory();
	dirList.addElement(targetLang);

	if (subdir != null)
	    dirList.addElement(targetLang + "/" + subdir);

	deployCode = targetLang+ "/" + deployCode;

	dirList.addElement( deployCode );
	
	if (subdir != null)
	    dirList.addElement(deployCode + "/" + subdir);

	if ( clientType != null && clientType.length() > 0 ) {
	    dirList.addElement( deployCode + "/" + model.getClientsDirectory() + "/" + clientType );
	}	

	// The environment directory is compared with "VB" and "J#" here, not the subconfig's target
	// language, so only these two environment directories get an extra language-specific clients
	// directory.
	if ( targetLang != null && targetLang.length() > 0 ) {
	    if ( targetLang.equals("VB") )
              dirList.addElement( deployCode + "/" + model.getClientsDirectory() + "/" + "VisualBasic" );
	    else if ( targetLang.equals("J#") )     
	      dirList.addElement( deployCode + "/" + model.getClientsDirectory() + "/" + "J#" );
	}   
     }

     /**
      * Passing no service leaves only the entry point id in the name. generateEntryPointMethods
      * uses this form for the first service only, so its methods are named after the entry point
      * alone.
      */
     public String getInvokeMethodName(NdDeployRulesServiceEntryPointConfig r_entryPoint)
     {
        return getInvokeMethodName(null /*r_service*/, r_entryPoint);
     }


    /**
     * Name of the file produced by the build script template, or whatever getFileNameFromTemplate
     * returns when that template yields none.
     */
    public String buildScriptName() {
	return getFileNameFromTemplate("PrefixBuild.bat");
    }

    /**
     * Only meaningful while additionalClasspathEntries is looping, because that loop sets
     * classpathEntryIndex and clears additionalClasspath afterwards. Outside the loop the list is
     * null and the result is "". With replaceAdvisorHomeWithAntProperty="true", a leading
     * "%ADVISOR_HOME%" is replaced by "${ADVISOR_HOME}", so "%ADVISOR_HOME%\lib\a.jar" becomes
     * "${ADVISOR_HOME}\lib\a.jar".
     */
    public String classpathEntry(NdGenerator.CommandAttributes r_attr) {
	String retVal = null;
	String replaceAdvisorHome   = r_attr.getProperty("replaceAdvisorHomeWithAntProperty");
	
	replaceAdvisorHome = getAttribute(replaceAdvisorHome, "false");

	if ( additionalClasspath != null ) {
	    retVal = additionalClasspath[classpathEntryIndex];
	    if ( replaceAdvisorHome.equalsIgnoreCase("true") ) {
		if ( retVal.startsWith("%ADVISOR_HOME%") ) {
		    // The substring starts right after the 14 characters of the "%ADVISOR_HOME%" prefix
		    // tested above.
		    StringBuffer buff = new StringBuffer( retVal.substring(14) );
		    buff.insert(0, "${ADVISOR_HOME}" );
		    retVal = buff.toString();
		}	
	    }
	} else
	    retVal = "";
	
	return retVal;
    }
    
    /**
     * Picks the client template whose extension matches the target language, so the class name
     * comes from the file actually written. Unlike fileExtension, this expects the target language
     * to be non-null, because equals is called on it directly.
     */
    public String clientClassName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixClient.jsl");
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixClient.cs");
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixClient.vb");
      else  
        retVal = getClassOrInterfaceName("PrefixClient.java");
      return retVal;
    }
  
    /**
     * Package-qualified form of clientClassName, built from the same template choice.
     */
    public String clientClassFullName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixClient.jsl",true);
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixClient.cs",true);
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixClient.vb",true);
      else  
        retVal = getClassOrInterfaceName("PrefixClient.java",true);
      return retVal;
    }

    /**
     * closingComma, leadingComma and comma are rewritten by parameter() for each argument, so
     * template text can put separators around an argument list without knowing its length.
     */
    public String closingComma() {
        return closingComma;
    }
    
    public void closingComma(String closingComma) {
        this.closingComma = closingComma;
    }
    
    public String comma() {
        return comma;
    }
    
    public void comma(String comma) {
        this.comma = comma;
    }

    /**
     * Package-qualified deployment-manager class name. It follows the same language-to-template
     * choice and null-language precondition as clientClassName.
     */
    public String dManagerClassFullName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixDManager.jsl",true);
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixDManager.cs",true);
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixDManager.vb",true);
      else  
        retVal = getClassOrInterfaceName("PrefixDManager.java",true);
      return retVal;

    }

    /**
     * Unqualified deployment-manager class name, taken from the language-specific "PrefixDManager"
     * template.
     */
    public String dManagerClassName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixDManager.jsl");
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixDManager.cs");
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixDManager.vb");
      else  
        retVal = getClassOrInterfaceName("PrefixDManager.java");
      return retVal;
    }

    public String dManagerConfigFileName() {
	return getDManagerConfigFileName();
    }

    /**
     * Set by generateEntryPointMethods for each emitted entry point. returnStatement and
     * needsEntryPointResultClass look the entry point up by this id.
     */
    public String entryPointId() {
	return entryPointId;
    }
    
    public void entryPointId(String id) {
	entryPointId = id;
    }
    
    /**
     * Stores the result class name for the current entry point. hasEntryPointResultClass tests it
     * against null, and the loop never clears it.
     */
    public void entryPointResultClass(String currentEntryPointResultClass)  {
        this.currentEntryPointResultClass = currentEntryPointResultClass;
    }
    
    public String name() {
	return name;
    }

    /**
     * actualName is set by parameter() from getActualParamNames, while name() holds the external
     * parameter name. In this class both lists are the same "argN" names.
     */
    public void actualName(String name) {
	actualName = name;
    }

   public String actualName() {
	return actualName;
    }

    public void name(String name) {
	this.name = name;
    }
    
    public String importPackage() {
	return importPackage;
    }
    
    public void importPackage(String importPackage) {
	this.importPackage = importPackage;
    }
    
    /**
     * Returned as a string so it can be inserted directly into generated text. parameter() sets it
     * to the zero-based argument position.
     */
    public String index() {
	return String.valueOf(index);
    }
    
    public void index(int i) {
	index = i;
    }
    
    /**
     * Holds the method name chosen for the current entry point by generateEntryPointMethods, after
     * any client-name conversion.
     */
    public String invokeMethodName() {
	return invokeMethodName;
    }
    
    public void invokeMethodName(String invokeMethodName) {
	this.invokeMethodName = invokeMethodName;
    }

    /**
     * A Java vendor type of 1 selects "jview", and any other value selects "java". jvmCompiler and
     * jvmType make the same test.
     */
    public String jvmInvoker() {
	String invoker;
	if (NdSystemProperties.getJavaVendorType() == 1) { 
	    invoker = "jview";
	} else {
	    invoker = "java";
	}
	return invoker; 
    }

    public String jvmCompiler() {
	String compiler;
	if (NdSystemProperties.getJavaVendorType() == 1) { 
	    compiler = "jvc";
	} else {
	    compiler = "javac";
	}
	return compiler; 
    }

    /**
     * Null selects "vjc". J# gives "vjc" and C# gives "csc", and every other non-null language
     * gives "vbc", including "Java".
     */
    public String dotNETCompiler() {
      String compiler;
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      if (targetLang != null) {
        if (targetLang.equals("J#"))
          compiler = "vjc";
        else if (targetLang.equals("C#"))
          compiler = "csc";
        else  
          compiler = "vbc";
      } else
        compiler = "vjc";
      return compiler; 
    }

    public String leadingComma() {
	return leadingComma;
    }
    
    public void leadingComma(String leadingComma) {
	this.leadingComma = leadingComma;
    }
    
    public String packageName() {
	return getDeploymentDetails().getDeploymentCode().getPackage();
    }


    /**
     * First segment of the package, so "pkg.sub.gen" gives "pkg". A package without dots is
     * returned whole, and null gives "".
     */
    public String packageTop() {
	String retVal = "";
	String packageName = packageName();
	if ( packageName != null ) {
	    if ( packageName.indexOf(".") != -1) {
		retVal = packageName.substring(0, packageName.indexOf(".") );
	    } else 
		retVal = packageName;
	}
	return retVal;
    }


    /**
     * paramCount is only updated by parameter(), so before that runs it holds the previous entry
     * point's count or the initial 0.
     */
    public String paramCount() {
	return String.valueOf(paramCount);
    }

    public int paramCountAsInt() {
	return paramCount;
    }

    public void paramCount(int paramCount) {
	this.paramCount = paramCount;	
    }

    /**
     * The configured superclass of the generated server. serverInvocationMethod compares it with
     * known server class names.
     */
    public String parentServerClassFullName() {
        return getDeploymentDetails().getDeploymentCode().getServerSuperClass();
    }

    /**
     * Keeps the text after the last dot, so "x.y.NdStatelessServer" gives "NdStatelessServer". The
     * superclass must be non-null.
     */
    public String parentServerClassName() {
	String retVal = parentServerClassFullName();
	if ( retVal.indexOf (".") != -1 )
	    retVal = retVal.substring(retVal.lastIndexOf(".")+1 );
        return retVal;
    }

    /**
     * Processor names always come from the Java template, whatever the target language.
     */
    public String processorClassFullName() {
	return getClassOrInterfaceName("PrefixProcessor.java",true);
    }
    
    public String processorClassName() {
	return getClassOrInterfaceName("PrefixProcessor.java");
    }
    
    /**
     * arrayAsScalar strips array brackets first, then baseName drops the package. With both set to
     * "true", "java.lang.String[]" becomes "java.lang.String" and then "String". new
     * Boolean(String) is true only for "true" ignoring case, so any other value counts as false.
     */
    public String returnType(NdGenerator.CommandAttributes r_attr) {
	String r_returnType = r_attr.getProperty("arrayAsScalar") ;
	r_returnType = getAttribute(r_returnType,"false");
	String returnValue = currentReturnType( new Boolean(r_returnType).booleanValue() ) ;
	
	// Get the base name of the  returnType string.
	String r_baseName = r_attr.getProperty("baseName") ;
	r_baseName = getAttribute(r_baseName,"false");
	boolean baseName = new Boolean(r_baseName).booleanValue();
	if (baseName)
	{
            int position = returnValue.lastIndexOf('.') + 1;
            // lastIndexOf returns -1 when there is no dot, which makes position 0, so undotted
            // names such as "int" are left unchanged.
            if (position > 0) // If a period is found, strip up to and including it
                returnValue = returnValue.substring(position);
	}

	return returnValue;
    }


    public void returnType(String returnType) {
	this.returnType = returnType;	
    }

    /**
     * Builds a source expression for the current return type's default value, presumably for
     * generated bodies that must return something. The enum and value-type checks call
     * getServiceNativeReturnType with currentService and currentEntryPoint, so those branches need
     * the entry-point loop to be running. Java covers boolean, double, long, enums and references.
     * The other languages map boolean, DateTime, decimal, double, long and TimeSpan types by name,
     * then ask NdDotNETLib about the native type.
     */
    public String defaultReturnValue() throws NdServerException, NdRomException {
        String defaultValue = "";
        String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
        String currRetType = currentReturnType();
        if ("Java".equals(targetLang)) {
            if (currRetType.equals("boolean")) {
                defaultValue += "false"; 
            } else if (currRetType.equals("double")) {
                defaultValue += "0.0";
            } else if (currRetType.equals("long")) {
                defaultValue += "0";
            } else {
                // an enum return type defaults to its first constant, if any
                if (NdDotNETLib.isEnum(getServiceNativeReturnType(currentService, currentEntryPoint))) {
                    // A Java enum "Color" produces "(Color.values().length > 0) ?
                    // Color.values()[0] : null", which is its first constant, or null for an enum
                    // with no constants.
                    defaultValue = "(" + currRetType + ".values().length > 0) ? " + currRetType + ".values()[0] : null";
                } else {
                    defaultValue += "null";
                }
            }
        } else if (currRetType.equals("bool")   ||
                   currRetType.equals("boolean") ||
                   currRetType.equals("Boolean") ) {
            // Visual Basic spells the literal "False", and C# and J# use "false".
            if ("Visual Basic".equals(targetLang)) {
                defaultValue += "False"; 
            } else {
                defaultValue += "false"; 
            }
        } else if (currRetType.equals("System.DateTime")) {
            defaultValue += currRetType + ".MinValue";
        } else if (currRetType.equals("decimal") ||
                   currRetType.equals("System.Decimal") ||
                   currRetType.equals("Decimal") ) {
            // DateTime, decimal and TimeSpan all default to the type's MinValue field, so
            // "System.Decimal" gives "System.Decimal.MinValue".
            defaultValue += currRetType + ".MinValue";
        } else if (currRetType.equals("double") ||
                   currRetType.equals("Double") ) {
            defaultValue += "0.0";
        } else if (currRetType.equals("long") ||
                   currRetType.equals("Long") ) {
            defaultValue += "0";
        } else if (currRetType.equals("System.TimeSpan")) {
            defaultValue += currRetType + ".MinValue";
        } else {
            // Types not matched by name are checked through the native return type. A non-Java
            // value type becomes a zero cast for enums, or a default construction for structs, and
            // anything else becomes the language's null literal.
            Object nativeRetType = getServiceNativeReturnType(currentService, currentEntryPoint);
            if (NdDotNETLib.isNonJavaValueType(nativeRetType)) {
                boolean isEnum = NdDotNETLib.isEnum(nativeRetType);
                if (isEnum) {
                    if ("Visual Basic".equals(targetLang)) {
                        // A .NET enum "Mode" becomes "CType(0, Mode)" in Visual Basic and "(Mode)
                        // 0" in C# or J#.
                        defaultValue += "CType(0, " + currRetType + ")";
                    } else {
                        defaultValue += "(" + currRetType + ") 0";
                    }
                } else {
                    defaultValue += "new " + currRetType + "()";
                }
            } else {
                if ("Visual Basic".equals(targetLang)) {
                    defaultValue += "Nothing"; 
                } else {
                    defaultValue += "null"; 
                }
            }
        }
        return defaultValue;
    }

    /**
     * Package-qualified runner class name, chosen by target language like the client names, and
     * with the same requirement of a non-null language.
     */
    public String runnerClassFullName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixRunner.jsl",true);
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixRunner.cs",true);
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixRunner.vb",true);
      else  
        retVal = getClassOrInterfaceName("PrefixRunner.java",true);
      return retVal;
    }
    
    /**
     * Unqualified runner class name from the language-specific "PrefixRunner" template.
     */
    public String runnerClassName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixRunner.jsl");
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixRunner.cs");
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixRunner.vb");
      else  
        retVal = getClassOrInterfaceName("PrefixRunner.java");
      return retVal;
    }

    /**
     * parameter() sets runnerName and runnerRetVal per argument, using the entry point's
     * methodIndex and the argument position, for example "ep2Arg0" and "ep2RetVal0".
     */
    public String runnerName() {
	return runnerName;
    }

    public void runnerName(String runnerName) {
	this.runnerName = runnerName;	
    }

    public String runScriptName() {
	return getFileNameFromTemplate("PrefixRun.bat");
    }

    public String runnerRetVal() {
	return runnerRetVal;
    }

    public void runnerRetVal(String runnerRetVal) {
	this.runnerRetVal = runnerRetVal;	
    }

    /**
     * Public form of getSerializedServerConfig, so the converted configuration text can be
     * inserted into generated code.
     */
    public String serializedServerConfig() throws NdServerException { 
	return getSerializedServerConfig();
    }

    public String serializedDManagerConfigFileName() { 
	return getSerializedDManagerConfigFileName();
    }

    public String serializedServerConfigFileName() { 
	return getSerializedServerConfigFileName();
    }
    
    /**
     * Unqualified server class name from the language-specific "PrefixServer" template.
     */
    public String serverClassName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixServer.jsl");
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixServer.cs");
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixServer.vb");
      else  
        retVal = getClassOrInterfaceName("PrefixServer.java");
      return retVal;
    }
  
    /**
     * Package-qualified server class name, with the same template choice as serverClassName.
     */
    public String serverClassFullName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixServer.jsl",true);
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixServer.cs",true);
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixServer.vb",true);
      else  
        retVal = getClassOrInterfaceName("PrefixServer.java",true);
      return retVal;
    }
  
    /**
     * Unqualified name of the server config factory class, read from the language-specific
     * "PrefixServerConfigFactory" output file.
     */
    public String serverFactoryClassName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.jsl");
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.cs");
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.vb");
      else  
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.java");
      return retVal;
    }
  
    /**
     * Package-qualified server config factory class name.
     */
    public String serverFactoryClassFullName() {
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      String retVal = null;
      if (targetLang.equals("J#"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.jsl",true);
      else if (targetLang.equals("C#"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.cs",true);
      else if (targetLang.equals("Visual Basic"))
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.vb",true);
      else  
        retVal = getClassOrInterfaceName("PrefixServerConfigFactory.java",true);
      return retVal;
    }
  
    public String serverConfigFileName() {
	return getServerConfigFileName();
    }

    /**
     * Only the file name part of the server config output path, with no directory and no relative
     * prefix. The "Prefix.server" template must yield a file, because new File(null) throws.
     */
    public String serverConfigFileNameBase() {
	File serverConfigFile = new File(getFileNameFromTemplate("Prefix.server"));
	return serverConfigFile.getName();
    }

    public String serverConfigName() {
        return getDeploymentDetails().getServerConfig().getName();
    }

    /**
     * Chooses the invocation method by server kind. The stateless server uses
     * METHOD_INVOKE_SERVICE and either stateful server uses METHOD_INVOKE_SESSION. Any other
     * superclass, or none, gives "".
     */
    public String serverInvocationMethod() {
	String invokeMethodName = "";
	String serverClassName = parentServerClassFullName();

	if ("com.quarilix.server.deploy.NdStatelessServer".equals(serverClassName) ) {
	   invokeMethodName = METHOD_INVOKE_SERVICE;
	} else if ("com.quarilix.server.deploy.NdAsynchronousStatefulServer".equals(serverClassName) ||
           "com.quarilix.server.deploy.NdSynchronousStatefulServer".equals(serverClassName)) {
		   invokeMethodName = METHOD_INVOKE_SESSION;
	}
	
	return invokeMethodName;
    }
    
    /**
     * Falls back to the first configured service when no name is stored, so at least one service
     * must exist then.
     */
    public String serviceName() {
	String retVal = serviceName;
	if (retVal == null || retVal.length() <= 0)
	{
           retVal = getDeploymentDetails().getServerConfig().getDeployRulesServiceConfig()[0].getName();
	}
	return retVal;
    }
    
    public void serviceName(String serviceName) {
	this.serviceName = serviceName;
    }
    
    /**
     * Current parameter type for the generator, with array brackets removed when arrayAsScalar is
     * "true".
     */
    public String type(NdGenerator.CommandAttributes r_attr) {
	String r_arrayAsScalar = r_attr.getProperty("arrayAsScalar") ;
	r_arrayAsScalar = getAttribute(r_arrayAsScalar,"false");
	return currentType(new Boolean(r_arrayAsScalar).booleanValue());
    }

    public void type(String type) {
	this.type = type;	
    }

    public String boxedType() {
	return boxedType;
    }

    public void boxedType(String boxedType) {
	this.boxedType = boxedType;	
    }

    /**
     * Wraps the generated expression so it has the boxed type. For J#, when the boxed type
     * differs, a cast prefix such as "(System.Double)" is placed before the expression. For Java
     * with a boolean, double or long parameter whose boxed type is "Double", the result is "new
     * Double(" + expression + ")". Other types get the expression unchanged.
     */
    public String toBoxedType(NdGenerator.GeneratorSource r_generatorSource) {
        String retVal = "";
        String targetLanguage = getDeploymentDetails().getSubConfig().getTargetLanguage();

        if ( !boxedType.equals(type) ) {
            if (targetLanguage.equals("J#"))
               retVal += "(" + boxedType + ")";
            else if (targetLanguage.equals("Java")) {
              if (type.equals("boolean") || type.equals("double") || type.equals("long") )
                retVal += "new " + boxedType + "(";
            }
        }
        retVal += generate(r_generatorSource);
        // The closing parenthesis is added on the Java primitive test alone, matching the "new X("
        // opened above for those same three primitives.
        if (targetLanguage.equals("Java")) {
          if (type.equals("boolean") || type.equals("double") || type.equals("long") )
            retVal += ")";
        }   
        return retVal;
    }

    public void boxedReturnType(String boxedReturnType) {
	this.boxedReturnType = boxedReturnType;	
    }
    
    public String boxedReturnType() {
	return boxedReturnType;
    }

    public void returnTypeName(String returnTypeName) {
	this.returnTypeName = returnTypeName;	
    }
    
    public String returnTypeName() {
	return returnTypeName;
    }
	
    /**
     * For Java only, gives a cast prefix such as "(Double)" for the boxed return type. Other
     * languages get "".
     */
    public String toBoxedReturnType() {
        String retVal = "";
        String targetLanguage = getDeploymentDetails().getSubConfig().getTargetLanguage();

        if (targetLanguage.equals("Java"))
          retVal += "(" + boxedReturnType + ")";
        return retVal;
    }

    /**
     * Return-type version of toBoxedType. Only Java wraps a boolean, double or long in "new
     * Boxed(...)", and no cast is produced for J#.
     */
    public String toBoxedReturnType(NdGenerator.GeneratorSource r_generatorSource) {
	String retVal = "";
  	String targetLanguage = getDeploymentDetails().getSubConfig().getTargetLanguage();
	if ( !boxedReturnType.equals(returnType) && targetLanguage.equals("Java") ) {
           if (returnType.equals("boolean") || returnType.equals("double") || returnType.equals("long") )
            retVal += "new " + boxedReturnType + "(";
        }    
	retVal += generate(r_generatorSource);
        if (targetLanguage.equals("Java")) {
          if (returnType.equals("boolean") || returnType.equals("double") || returnType.equals("long") )
            retVal += ")";
        }   
	return retVal;
    }
    
    /**
     * Suffix used by returnStatement to turn a boxed result back into the declared return type. In
     * Java, a "long" return with boxed type "Long" gives ".longValue()", so the statement reads
     * "return retVal.longValue();". When the boxed and plain types are equal, nothing is added.
     */
    public String toDeploymentType() {
        String retVal = "";
        String targetLanguage = getDeploymentDetails().getSubConfig().getTargetLanguage();

        if ( !boxedReturnType.equals(returnType) ) {
          if (targetLanguage.equals("J#"))  {
            if (boxedReturnType.equals("System.Boolean") || boxedReturnType.equals("System.Double")  ||   boxedReturnType.equals("System.Int64")  )
              retVal = "(" + boxedReturnType + ")";
          } else if (targetLanguage.equals("Java")) {
            if (returnType.equals("boolean") || returnType.equals("double") || returnType.equals("long") )
              retVal = "." + returnType +"Value()";
          }  
        }
	return retVal;
    }

    /**
     * Starts from "return retVal" plus the unboxing suffix. Only when the service uses the
     * invoker-mapper client context, the entry point named by entryPointId() has mapping
     * arguments, and its functional returns a value, the result is wrapped instead, as "return new
     * LoanCheckResult(retVal);" for a result class named LoanCheckResult.
     */
    public String returnStatement() throws NdRomException, NdServerException {
        String retVal = "return retVal" + toDeploymentType() + ";";
        if (!isInvokerMapper())
          return retVal;
        NdQDeployerModel model = getDeploymentDetails();
        NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)model.getExtractor();
        NdDeployRulesServiceEntryPointConfig entryPoint = model.getServiceEntryPointConfig(entryPointId());
        if (!extractor.hasMappingArguments(model.getService(),entryPoint))
          return retVal;
        // If the entry point returns void there is no result class to wrap
        // the return value in, so return it as is.
        if ("void".equalsIgnoreCase(extractor.extractFunctionalBoxedReturnType(
              model.getService(), entryPoint, true)))
          return retVal;
        
        String epCtx = model.getInvokerMapperEntryPointResultClassName(entryPointId());
        retVal = "return new " + epCtx + "(retVal" + ");";
        return retVal;
    }

    /**
     * Detects the invoker-mapper client context by comparing the service's client context factory
     * Java name with a fixed class name. returnStatement and needsEntryPointResultClass both
     * branch on it.
     */
    public boolean isInvokerMapper() {
      if (getDeploymentDetails().getService().getServiceClientContextFactory().getJavaName().equals("com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext"))
        return true;
      return false;
    }
    
    /**
     * Creates the GUID once per generator instance and caches it, so every file that refers to the
     * client project sees the same value. It is upper-cased on each read. The setter can preset a
     * value, which is then used instead of a new one.
     */
    public String clientProjectGUID() throws NdCOMSupportException {
	 if (clientProjectGUID == null) {
	   clientProjectGUID(ComSupportLibrary.newGuid());
	 }

	 return clientProjectGUID.toUpperCase();
    }

    public void clientProjectGUID(String clientProjectGUID) {
	this.clientProjectGUID = clientProjectGUID;
    }

    /**
     * Same lazy, cached, upper-cased scheme as clientProjectGUID, for the server project.
     */
    public String serverProjectGUID() throws NdCOMSupportException {
	 if (serverProjectGUID == null) {
	   serverProjectGUID(ComSupportLibrary.newGuid());
	 }

	 return serverProjectGUID.toUpperCase();
    }

    public void serverProjectGUID(String serverProjectGUID) {
	this.serverProjectGUID = serverProjectGUID;
    }

    /**
     * Same lazy caching for the deployment-manager project GUID.
     */
    public String dManagerProjectGUID() throws NdCOMSupportException {
	 if (dManagerProjectGUID == null) {
	   dManagerProjectGUID(ComSupportLibrary.newGuid());
	 }

	 return dManagerProjectGUID.toUpperCase();
    }

    public void dManagerProjectGUID(String dManagerProjectGUID) {
	this.dManagerProjectGUID = dManagerProjectGUID;
    }

    /**
     * Same lazy caching for the runner project GUID.
     */
    public String runnerProjectGUID() throws NdCOMSupportException {
	 if (runnerProjectGUID == null) {
           runnerProjectGUID(ComSupportLibrary.newGuid());
	 }

	 return runnerProjectGUID.toUpperCase();
    }

    public void runnerProjectGUID(String runnerProjectGUID) {
	this.runnerProjectGUID = runnerProjectGUID;
    }

    /**
     * Unlike the project GUIDs, the stored assembly GUID drops the first and last characters of
     * the newly generated string before caching.
     */
    public String assemblyGUID() throws NdCOMSupportException {
	 if (assemblyGUID == null) {
           String retVal = ComSupportLibrary.newGuid();
           // strip the enclosing braces
           assemblyGUID(retVal.substring( 1, retVal.length() -1 ));
	 }

	 return assemblyGUID.toUpperCase();
    }

    public void assemblyGUID(String assemblyGUID) {
	this.assemblyGUID = assemblyGUID;
    }

    /**
     * Without a home directory from NdSystemProperties, returns a placeholder built on
     * %advisor_license% with a backslash for "dos" or a slash for "unix", and null for any other
     * os. With a home, its last path component is replaced by "license", so "C:\inst\engine" gives
     * "C:\inst\license" and "/opt/inst/engine" gives "/opt/inst/license". A backslash anywhere in
     * the home selects the backslash form.
     */
    public String advisorLicense(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String os   = r_attr.getProperty("os");
	os = getAttribute(os,"dos");
	    
	    String home = NdSystemProperties.getAdvisorHome();
	    if (home == null) {
		if (os.equalsIgnoreCase("dos")) 
		    home = "%advisor_license%" + "\\" + "license";
		if (os.equalsIgnoreCase("unix")) 
		    home = "%advisor_license%" + "/" + "license";
	    } else {
		if (home.lastIndexOf('\\')  == -1) {
		    home.lastIndexOf('/');
		    home = home.substring(0, home.lastIndexOf('/') ) + "/" + "license" ;
		} else
		    home = home.substring(0, home.lastIndexOf('\\') ) + "\\" + "license" ;

	    }
	    
	    
	return home;
	
    }

    /**
     * Returns the configured home unchanged when there is one. Otherwise it returns a shell
     * variable reference suited to the os attribute: "%advisor_home%" for dos, "${ADVISOR_HOME}"
     * for unix, and null for any other value.
     */
    public String advisorServerHome(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String os   = r_attr.getProperty("os");
	os = getAttribute(os,"dos");

	    String home = NdSystemProperties.getAdvisorHome();
	    if (home == null) {
		if (os.equalsIgnoreCase("dos")) 
		    home = "%advisor_home%";
		if (os.equalsIgnoreCase("unix")) 
		    home = "${ADVISOR_HOME}";
	    }
	    
	return home;
	
    }

public String setAdvisorServerHomes(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String  advisorServer  = advisorServer();
	String  advisorCommon  = advisorCommon();
	String  advisorEngine  = advisorEngine();
	String  advisorIRT     = advisorInnovator();
	String  advisorCommand = null ;

	String os   = r_attr.getProperty("os");
	os = getAttribute(os,"dos");
	String EOL = null;
	    
	if (os.equalsIgnoreCase("dos")) {
	   EOL = "\r\n";
	   advisorCommand = "@set ADVISOR_SERVER_HOME="+ advisorServer + EOL +
			    "@set ADVISOR_COMMON_HOME=" + advisorCommon + EOL +
			    "@set ADVISOR_ENGINE_HOME=" + advisorEngine + EOL +
                            "@set ADVISOR_IRT_HOME=" + advisorIRT; 
	}

	if (os.equalsIgnoreCase("unix")) {
	   EOL = "\n" ;
	   advisorCommand = "ADVISOR_SERVER_HOME=" + advisorServer + "; export ADVISOR_SERVER_HOME" + EOL +
			    "ADVISOR_COMMON_HOME=" + advisorCommon + "; export ADVISOR_COMMON_HOME" + EOL +
			    "ADVISOR_ENGINE_HOME=" + advisorEngine + "; export ADVISOR_ENGINE_HOME" + EOL + 
                            "ADVISOR_IRT_HOME=" + advisorIRT + "; export ADVISOR_IRT_HOME" ;
	}
	    
	return advisorCommand;
	
    }

    /**
     * Install directory of the common component, looked up by NdProductInfo under its component
     * key. The next three methods do the same for the engine, innovator and server components.
     */
    public String advisorCommon() {
	return NdProductInfo.getInstallDirectory("NdAdvisorCommon");
    }

    public String advisorEngine() {
	return NdProductInfo.getInstallDirectory("NdAdvisor");
    }

    public String advisorInnovator() {
	return NdProductInfo.getInstallDirectory("NdInnovator");
    }

    public String advisorServer() {
	return NdProductInfo.getInstallDirectory("NdAdvisorServer");
    }

    /**
     * Produces the code directory relative to the project, prefixed with "." and a separator. With
     * project "C:\p" (length 4, no trailing separator) the start index is 5, so code path
     * "C:\p\gen" gives "gen" and then ".\gen". In an Eclipse project with source directory
     * "C:\p\src", the result becomes ".\src\gen". A code path equal to the project gives ".\".
     */
    public String codePath(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String os   = r_attr.getProperty("os");
	    os = getAttribute(os,"default");

	    /* For .NET deployments, the code path can be either idential to, or 
	       nested under, the project directory, depending on if Eclipse was
	       used or not (and if eclipse was used, depending on if the user
	       denote a source directory or not).  The following code generates
	       the appropriate path in both cases. */
	    
	    String code_path = getDeploymentDetails().getDeploymentCode().getCodePath();
	    String project_dir = getDeploymentDetails().getDeploymentCode().getDirectory();
	    
	    int code_path_start = project_dir.length();
	    // If the project directory does not end with a file separator,
	    // then the first character will be a file separator, there
	    // adjust the start of the code path accordingly.
	    if (!project_dir.endsWith(FILE_SEP)) {
         // Skipping one more character removes the separator that joins the project directory to
         // the nested path, so the relative part does not start with a separator.
         code_path_start++;
      }
    
      if (code_path.length() == project_dir.length()) {
         code_path = "";
      } else
		  code_path = code_path.substring(code_path_start);

      String src_dir_path = "";
      if (isEclipseProject()) {
         src_dir_path = getDeploymentDetails().getDeploymentCode().getSrcDirectory();
         // A source directory no longer than the project directory is treated as the project
         // itself and adds nothing.
         if (src_dir_path.length() > project_dir.length()) {
            src_dir_path = src_dir_path.substring(code_path_start);
         } else {
            src_dir_path = "";
         }
      }
      
      /*  Form path relative to project directory of rules service class file. */
      if (src_dir_path.length() != 0) {
         if (code_path.length() == 0)
            code_path = src_dir_path;
         else
            code_path = src_dir_path + FILE_SEP + code_path;
      }
      
      code_path =  "." + FILE_SEP + code_path;
	    
	// "dos" forces backslashes and "unix" forces slashes. The default os attribute keeps the host
	// separator.
	if (os.equalsIgnoreCase("dos")) {
	    if (FILE_SEP_CHAR != '\\')
		code_path = code_path.replace(FILE_SEP_CHAR,'\\');
	}
	
	if (os.equalsIgnoreCase("unix")) {
	    if (FILE_SEP_CHAR != '/') 
		code_path = code_path.replace(FILE_SEP_CHAR,'/');
	}
	    
	return code_path;
	
    }

    /**
     * Adds a project-file Reference element pointing at the engine's .NET assembly, only in a
     * development tree with .NET support enabled. Otherwise it returns "".
     */
    public String opsjReference() {
        String result = "";
        if (NdProductInfo.isInDevelopmentTree() && NdDotNETLib.isDotNETSupportEnabled()) {
              result += "    <Reference Include=\"com.quarilix.AdvisorOPSJ\">\n";
              result += "      <Name>com.quarilix.AdvisorOPSJ</Name>\n";
              result += "      <HintPath>" + advisorEngine();
              result += "\\dotNET\\com.quarilix.AdvisorOPSJ.dll</HintPath>\n";
              result += "    </Reference>";
        }
       return result;
    }

    /**
     * The host separator by default. "dos" and "unix" force a backslash or a slash, so scripts for
     * either shell can be generated on any host.
     */
    public String fileSep(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String os   = r_attr.getProperty("os");
    os = getAttribute(os,"default");
	String fileSep = FILE_SEP;
	    
	if (os.equalsIgnoreCase("dos")) {
	    if (FILE_SEP_CHAR != '\\') {
		
		fileSep = (new Character('\\')).toString();
	    }
	}
	    
	if (os.equalsIgnoreCase("unix")) {
	    if (FILE_SEP_CHAR != '/') {
		fileSep = (new Character('/')).toString();
	    }
	}

	return fileSep;
    }

    /**
     * Walks every entry point of every service and emits the block once, for the first one whose
     * return type is not "void". The walk stops there, leaving currentService set to that service
     * and returnType set to that type. With no non-void entry point it returns "" after setting
     * returnType from the last entry point examined.
     */
    public  String  hasAnyReturnType(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException, NdRomException {
	String retVal = "";
	NdDeployRulesServiceConfig[] services = getDeploymentDetails().getServerConfig().getDeployRulesServiceConfig();

	for (int i=0; i < services.length ; i++) {
	    currentService = services[i]; 
	    NdDeployRulesServiceEntryPointConfig[] entryPoints = currentService.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
	    for (int j=0; j < entryPoints.length ; j++) {
		methodIndex = (i*(services.length)) + j;
		currentEntryPoint = entryPoints[j];
		returnType( getServiceReturnType(currentService,currentEntryPoint)  );
		// currentEntryPoint is cleared straight after the type lookup, so the generated block does
		// not see an entry point from this scan.
		currentEntryPoint = null;
		if (!currentReturnType().equals("void") ) {
		   return generate(r_generatorSource);
		}
	    }
	}
	return retVal;
    }

    /**
     * value="true" emits the block when a deployment manager of the requested kind exists: "any",
     * "local" or "remote". value="false" emits it when that condition fails. For example, type
     * "remote" with value "false" and a local manager gives !(true && false), which is true, so
     * the block is emitted. Unknown type values emit nothing.
     */
    public  String  hasDManager( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
	String retVal = "";
	String type       = r_attr.getProperty("type");
	type       = getAttribute(type,"any");
	String value      = r_attr.getProperty("value");
	value      = getAttribute(value,"true");


	if (new Boolean(value).booleanValue() ) {
	   if ( type.equalsIgnoreCase("any") ) { 				     // if ANY requested && .server has DManager
	      		if ( hasDManager() ) retVal = generate(r_generatorSource);
	      
	   } else if ( type.equalsIgnoreCase("local") ) {      		     // if LOCAL requested && .server has LOCAL DManager
	      		if ( hasDManager() && isDManagerLocal() ) retVal = generate(r_generatorSource);	      
	    	
	   } else if ( type.equalsIgnoreCase("remote")) {  			     // if REMOTE requested && .server has REMOTE DManager
	      		if ( hasDManager() && !isDManagerLocal() ) retVal = generate(r_generatorSource);	      
	   }
	    
	} else {
           if ( type.equalsIgnoreCase("any") ) {
	      		if ( !hasDManager() ) retVal = generate(r_generatorSource);
	      
	   } else if ( type.equalsIgnoreCase("local") ) {
	      		if ( !(hasDManager() && isDManagerLocal()) ) retVal = generate(r_generatorSource);	      
	    	
	   } else if ( type.equalsIgnoreCase("remote")) {
	      		if ( !(hasDManager() && !isDManagerLocal()) ) retVal = generate(r_generatorSource);	      
	   }
	}

	return retVal;
    }

    public  String  isVisualStudioVersion( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
	String retVal = "";
	String vsVersionDefault = null;
	// The default version is the one the environment support reports: "2010" when Visual Studio
	// 2010 is detected, otherwise "2008".
	if (NdDotNETLib.getEnvironmentSupport().isVisualStudio2010())
	  vsVersionDefault = VS2010;
	else 
	  vsVersionDefault = VS2008;

    String vsVersionInput = r_attr.getProperty("version");

    // The block is emitted only when the requested version matches the detected one, ignoring
    // case. When the version attribute is absent, getAttribute is given the detected version as
    // the fallback, which then matches.
    vsVersionInput = getAttribute(vsVersionInput,vsVersionDefault);
	if (vsVersionInput.equalsIgnoreCase(vsVersionDefault) ) 
	  retVal = generate(r_generatorSource);

	return  retVal;
    }
    
    /**
     * Reads the environment variable named by the variable attribute through the .NET environment
     * support. Only a non-null, non-empty value counts as set.
     */
    private boolean isEnvironmentVariableSet(NdGenerator.CommandAttributes r_attr) {
      String envString = r_attr.getProperty("variable");
      boolean isSet = false;
      
      envString = getAttribute(envString,"");
      String envVar = NdDotNETLib.getEnvironmentSupport().getEnvironmentVariable(envString);
      if ((envVar != null) && (envVar.length() > 0))
        isSet = true;
        
      return isSet;
    }
    
    public String isVisualStudioEnvironment( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
      if (isEnvironmentVariableSet(r_attr))
        return generate(r_generatorSource);
      return "";
    }
    
    public String isNotVisualStudioEnvironment( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
      if (!isEnvironmentVariableSet(r_attr)) 
        return generate(r_generatorSource);
      return "";
    }

    /**
     * currentEntryPoint is only non-null inside the entry-point loop, so the block is emitted only
     * when nested in a method or clientMethod block.
     */
    public String hasEntryPoint(NdGenerator.GeneratorSource r_generatorSource)
    {
        String retVal = "";
        if (currentEntryPoint != null)
            retVal = generate(r_generatorSource);
        return retVal;
    }

    
    /**
     * The loop sets currentEntryPointResultClass for each emitted entry point and never clears it,
     * so after the loop this still reflects the last entry point.
     */
    public String hasEntryPointResultClass(NdGenerator.GeneratorSource r_generatorSource) {
        String retVal = "";
        if (currentEntryPointResultClass != null)
            retVal = generate(r_generatorSource);
        return retVal;
    }
    
    /**
     * value="true" emits for a non-empty package and value="false" for a null or empty one, so one
     * template can hold both package and default-package variants.
     */
    public String hasPackage( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
	String value      = r_attr.getProperty("value");
	value      = getAttribute(value,"true");
	boolean valueAsBoolean = new Boolean(value).booleanValue();
	String retVal = "";
	if ( valueAsBoolean ) {
           if ( (getDeploymentDetails().getDeploymentCode().getPackage() != null) && 
		(getDeploymentDetails().getDeploymentCode().getPackage().length() > 0) )
	      retVal = generate(r_generatorSource);
	} else {
           if ((getDeploymentDetails().getDeploymentCode().getPackage() == null) || 
                (getDeploymentDetails().getDeploymentCode().getPackage().length() == 0) )
                retVal = generate(r_generatorSource);
	}
    return retVal;
    }

    /**
     * paramCount is only refreshed by parameter(), so this command should follow a parameter block
     * for the same entry point. Otherwise it tests a count left over from earlier.
     */
    public String hasParameter( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) 
		throws NdServerException {
	String value      = r_attr.getProperty("value");
	value      = getAttribute(value,"true");

	if (new Boolean(value).booleanValue() ) {
	   if (paramCountAsInt() > 0 ) return generate(r_generatorSource);
	} else {
	   if (paramCountAsInt() == 0 ) return generate(r_generatorSource);
	}
	return "";
    }

    /**
     * "void" and "System.Void" both mean no return value, so Java and .NET templates share one
     * test. A null return type emits nothing for either value.
     */
    public  String  hasReturnType( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
	String retVal = "";
	String value      = r_attr.getProperty("value");
	value = getAttribute(value,"true");
	boolean valueAsBoolean = new Boolean(value).booleanValue();
	if ( currentReturnType() == null ) 
	    return retVal;

	if ( valueAsBoolean ) {
	   if ( (! currentReturnType().equals("void")) && (! currentReturnType().equals("System.Void")) ) {
	      retVal = generate(r_generatorSource);
	   }
	} else {
	   if ( currentReturnType().equals("void") || currentReturnType().equals("System.Void") )   {
	      retVal = generate(r_generatorSource);
           } else {
              return retVal;
           }
        }

	return retVal;
    }

    /**
     * Emits the block when the service's session config has this events enabler. The following
     * has...EventsEnabler methods do the same for their own enabler, and the service session
     * config must be present.
     */
    public  String hasServiceAgentEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceAgentEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }
    
    public  String hasServiceEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServiceExceptionEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceExceptionEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServiceManagerEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceManagerEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServicePrintEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServicePrintEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServiceQuestionsEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceQuestionsEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServiceSessionEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceSessionEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServiceSessionExceptionEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException{
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServiceSessionExceptionEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    public  String hasServerExceptionEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if (new Boolean(sessionConfig.getServerExceptionEventsEnabler() != null).booleanValue() )
         return generate(r_generatorSource);
        return "";
    }

    /**
     * Output and error stream enablers share one block, which is emitted if either is configured.
     */
    public  String hasStringWriterEventsEnabler(NdGenerator.GeneratorSource r_generatorSource) throws NdServerException {
      NdDeployServiceSessionConfig sessionConfig = getDeploymentDetails().getService().getDeployServiceSessionConfig();
      if ( new Boolean(sessionConfig.getSystemOutStreamEventsEnabler() != null).booleanValue() || 
	   new Boolean(sessionConfig.getSystemErrStreamEventsEnabler() != null).booleanValue()  )
         return generate(r_generatorSource);
        return "";
    }

    /**
     * Tests the current parameter type, so it belongs inside a parameter block. parameter() resets
     * the type to "" first, which counts as non-void.
     */
    public  String hasType( NdGenerator.GeneratorSource r_generatorSource ) {
	String retVal = "";
	if ( !currentType().equals("void") ) {
	    retVal = generate(r_generatorSource);
	}
	return retVal;
	    
    }

    /**
     * Emits the block for every deployment that the model does not flag as an innovator
     * deployment. isInnovatorDeployment is the exact complement.
     */
    public String isAdvisorDeployment( NdGenerator.GeneratorSource r_generatorSource ) {
	String retVal = "";
	if ( !getDeploymentDetails().isInnovatorDeployment() ) {
	    retVal = generate(r_generatorSource);
	}
	return retVal;
	    
    }

    public String isInnovatorDeployment( NdGenerator.GeneratorSource r_generatorSource ) {
	String retVal = "";
	if ( getDeploymentDetails().isInnovatorDeployment() ) {
	    retVal = generate(r_generatorSource);
	}
	return retVal;
	    
    }
    
    public String imports( NdGenerator.GeneratorSource r_generatorSource ) {
	StringBuffer retVal = new StringBuffer("");
	
	return retVal.toString();
    }

    /**
     * type="sun" (the default) emits when the Java vendor type is not 1, type="msft" emits when it
     * is 1, and any other type emits nothing.
     */
    public String jvmType( NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
	String retVal = "";
	String type       = r_attr.getProperty("type");
	type       = getAttribute(type,"sun");

	if ( type.equalsIgnoreCase("sun") ) {
	    if ( NdSystemProperties.getJavaVendorType() != 1)  {
		retVal = generate(r_generatorSource);
	    }
	} else if ( type.equalsIgnoreCase("msft") ) {
	    if ( NdSystemProperties.getJavaVendorType() == 1) {
		retVal = generate(r_generatorSource);
	    }
	}

	return retVal;
    }


    /**
     * Clears the client flag before the shared loop, so nested parameter() calls use server-side
     * types. The flag keeps its value after the loop ends.
     */
    public String method( NdGenerator.GeneratorSource r_generatorSource ) throws NdServerException, NdRomException  {
       isClientMethod = false;
       return generateEntryPointMethods(r_generatorSource);
    }

    /**
     * Sets the client flag so the loop and nested parameter() calls use client return types,
     * client parameter types and web-service client naming.
     */
    public String clientMethod( NdGenerator.GeneratorSource r_generatorSource ) throws NdServerException, NdRomException  {
       isClientMethod = true;
       return generateEntryPointMethods(r_generatorSource);
    }

    /**
     * Emits the block once per entry point that has a functional, a mapping class or an
     * arguments-object factory, and skips the rest. Before each generate() call it sets the return
     * types, method name, service name, entry point id and result class, so templates inside the
     * block read that entry point's values. currentEntryPoint is cleared after each entry point
     * and currentService and serviceName after the loop, so outside this loop they are null.
     */
    private String generateEntryPointMethods( NdGenerator.GeneratorSource r_generatorSource ) throws NdServerException, NdRomException  {
	StringBuffer buff = new StringBuffer("");
	
	NdDeployRulesServiceConfig[] services = null;
	services = getDeploymentDetails().getServerConfig().getDeployRulesServiceConfig();


	// uniqueList is replaced by a new empty Vector on each pass through the entry points.
	uniqueList = new Vector();
	int entryPointCount = 0;

	for (int i=0; i < services.length ; i++) {
	    currentService = services[i]; 
	    NdDeployRulesServiceEntryPointConfig[] entryPoints = 
		      currentService.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
	    for (int j=0; j < entryPoints.length ; j++) {
		// methodIndex counts every entry point across all services, skipped ones included. With
		// two entry points in the first service, the first entry point of the second service gets
		// 2, which parameter() turns into names such as "ep2Arg0".
		methodIndex = entryPointCount++;
		currentEntryPoint = entryPoints[j];
			
		// Only entry points with a functional, a mapping class or an arguments-object factory
		// produce output, but methodIndex has already advanced for the others.
		if (currentEntryPoint.getSrlInvocationFunctional() != null || currentEntryPoint.getSrlMappingClass() != null
            || currentEntryPoint.getSrlArgumentsObjectFactory() != null) {
		    
                String serviceReturnType = null;
                String serviceBoxedReturnType = null;
                String serviceReturnTypeName = null;
                
                if (isClientMethod) {
                  serviceReturnType = getServiceClientReturnType(currentService,currentEntryPoint);
                  serviceBoxedReturnType = getServiceClientBoxedReturnType(currentService,currentEntryPoint);
                  
                  // Web-service client type names are applied only to real return types, so null
                  // and "void" pass through unchanged. In client mode returnTypeName is the
                  // converted type rather than the functional's declared SRL type.
                  if ((serviceReturnType != null) && !serviceReturnType.equals("void")) {
                    serviceReturnType = NdDeploymentUtil.webServiceClientTypeName( serviceReturnType);
                    serviceBoxedReturnType = NdDeploymentUtil.webServiceClientTypeName( serviceBoxedReturnType);
                  }
                  serviceReturnTypeName = serviceReturnType;
                } else {
                  serviceReturnType = getServiceReturnType(currentService,currentEntryPoint); 
                  serviceBoxedReturnType = getServiceBoxedReturnType(currentService,currentEntryPoint); 
                  serviceReturnTypeName = getReturnTypeName(currentService,currentEntryPoint);
                }
                
          returnType( serviceReturnType );
          boxedReturnType( serviceBoxedReturnType );
          returnTypeName( serviceReturnTypeName );
          
	      String imethod;
		    // Methods of the first service are named after the entry point alone, and those of
		    // later services carry the service name too. So entry point "check" becomes "check" in
		    // service 0 and "rateCheck" in a service named "Rate".
		    if (i == 0)
		       imethod = getInvokeMethodName(currentEntryPoint);
		    else 
		       imethod = getInvokeMethodName(currentService,currentEntryPoint);
	      if (isClientMethod) {
	        imethod = NdDeploymentUtil.webServiceClientMethodName(imethod);
	      }
                    
		    invokeMethodName(imethod);
		    serviceName(currentService.getName());
		    entryPointId(currentEntryPoint.getEntryPointId());
            entryPointResultClass(getEntryPointResultClassName(entryPointId()));
                    // All per-entry-point fields are set before this call, so commands nested in
                    // the block read values for this entry point only.
                    buff.append(generate(r_generatorSource));
		}
		// Cleared even for skipped entry points, so hasEntryPoint and defaultReturnValue never see
		// a stale entry point between iterations.
		currentEntryPoint = null;
	    }
	}
	currentService = null;
	serviceName = null;
	return buff.toString();

    }

    /******************************** PARAMETER RELATED **********************************************/
    protected String[] getExternalParamNames(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint)
										throws NdServerException, NdRomException {
        // Builds "arg0" to "argN-1" from paramCount, so parameter() must set paramCount before
        // calling this. A count of zero returns null rather than an empty array.
        String [] names = null;
        if (paramCountAsInt() != 0) {
            names = new String [ paramCountAsInt() ];
            for (int i = 0; i < names.length; i++)
                names[i] = "arg" + i;
        }
        return names;
    }

    /**
     * Same names as the external ones in this class. parameter() stores them separately as
     * actualName.
     */
    protected String[] getActualParamNames(NdDeployRulesServiceConfig r_service, NdDeployRulesServiceEntryPointConfig r_entryPoint)
										throws NdServerException, NdRomException {
        return getExternalParamNames(r_service,r_entryPoint);
    }

    /**
     * Emits the block once per argument of currentEntryPoint, after setting type, boxed type,
     * names, separators and runner names for that argument. currentService must be set, which
     * means this must run inside a method or clientMethod block, because paramCount is taken from
     * the type array's length.
     */
    public String parameter( NdGenerator.GeneratorSource r_generatorSource ) throws NdServerException, NdRomException {
	
	StringBuffer buff = new StringBuffer("");
	
	String[] paramTypes = null;
    String[] boxedParamTypes = null;
	String[] paramNames = null;
	
	if ( currentService != null) {
	    if (isClientMethod){
	      paramTypes = getExternalClientParamTypes(currentService,currentEntryPoint);
	      boxedParamTypes = getExternalBoxedClientParamTypes(currentService,currentEntryPoint);
	      
	      // Client types and boxed client types are converted together by index, so the boxed
	      // array must be at least as long as the plain one.
	      if (paramTypes != null)
	      {
	        for (int i=0;i<paramTypes.length;i++) {
	          paramTypes[i] = NdDeploymentUtil.webServiceClientTypeName(paramTypes[i]);
	          boxedParamTypes[i] = NdDeploymentUtil.webServiceClientTypeName(boxedParamTypes[i]);
	        }
	      }
	 
	    } else {
	      paramTypes = getExternalParamTypes(currentService,currentEntryPoint);
	      boxedParamTypes = getExternalBoxedParamTypes(currentService,currentEntryPoint);
	    }
	}
	
    paramCount(paramTypes.length);
	
	paramNames = getExternalParamNames(currentService, currentEntryPoint);
    String[] actualParamNames = getActualParamNames(currentService, currentEntryPoint);

	// Resets the per-parameter fields so an entry point with no arguments does not leave the
	// previous entry point's last argument in place.
	leadingComma("");
	closingComma("");
	comma("");
	type("");
	boxedType("");
	
	for (int i = 0; i < paramCountAsInt() ; i++) {
	    // For three arguments, leadingComma is ", " only for the first, closingComma is ", " only
	    // for the last, and comma is ", ", ", " and "" in turn. Text placed before, after or
	    // between arguments then joins cleanly with other parameters.
	    leadingComma( i == 0 ? ", " : "" );
	    closingComma( i == paramCountAsInt() - 1 ? ", " : "" );
	    type( paramTypes[i] );
	    boxedType( boxedParamTypes[i] );
        name( paramNames[i] );
        actualName( actualParamNames[i] );
	    runnerName( "ep" + methodIndex + "Arg" + i );
	    runnerRetVal( "ep" + methodIndex + "RetVal" + i );
	    comma( (i==paramTypes.length -1) ? "" : ", " ); 
	    
	    index(i);
	    buff.append(generate(r_generatorSource));
	}
	
	
	return buff.toString();
	
    }

    /**
     * type="archives" emits only .jar and .zip entries, type="directories" emits only the others,
     * and the default "all" emits every entry. classpathEntryIndex is set before each generate
     * call so classpathEntry() can read the current entry.
     */
    public String additionalClasspathEntries(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr ) {
        StringBuffer buff   = new StringBuffer("");
        String type         = r_attr.getProperty("type");
	    type       = getAttribute(type,"all");
        
        if ( additionalClasspath != null ) {
            for (int i=0; i < additionalClasspath.length; i++) {
                classpathEntryIndex = i;
		
		boolean isJar = additionalClasspath[i].endsWith(".jar") || 
				additionalClasspath[i].endsWith(".zip");
		if ( type.equalsIgnoreCase("archives") ) {
		   if (isJar) {
	      	      buff.append(generate(r_generatorSource));
		   }

		} else if (type.equalsIgnoreCase("directories") ) {
		   if (!isJar) {
	      	      buff.append(generate(r_generatorSource));
		   }
		
		} else {
		   buff.append(generate(r_generatorSource));
		}
            }
        }

        // The list is consumed. Afterwards it is null, so a second call emits nothing and
        // classpathEntry() returns "" until the list is assigned again.
        additionalClasspath = null;
	classpathEntryIndex = 0;
        return buff.toString();
    }

	/**
	 * Package path with separators forced by the os attribute. Unlike fileSep and codePath, the
	 * default here is "dos", so backslashes are used unless "unix" or another value is given.
	 */
	public String packagePath(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
	String path = getDeploymentDetails().getDeploymentCode().getPackagePath();
	String os   = r_attr.getProperty("os");
    os = getAttribute(os,"dos");
	    
	if (os.equalsIgnoreCase("dos")) {
	    if (FILE_SEP_CHAR != '\\') {
		path = path.replace(FILE_SEP_CHAR, '\\');
	    }
	}
	    
	if (os.equalsIgnoreCase("unix")) {
	    if (FILE_SEP_CHAR != '/') {
		path = path.replace(FILE_SEP_CHAR, '/');
	    }
	}

	return path;
    }

    /**
     * Emits the block when the model's in-code-config flag matches the value attribute. When there
     * is no match it returns null rather than "".
     */
    public String usesInCodeConfig(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes attr) {
       String value = attr.getProperty("value");
       value = getAttribute(value,"true");

       if (new Boolean(value).booleanValue() ) {
          if (getDeploymentDetails().isUsingInCodeConfig())
             return generate(r_generatorSource);
       } else {
          if (!getDeploymentDetails().isUsingInCodeConfig())
             return generate(r_generatorSource);
       }
       return null;
     }

    /**
     * The language constant for Visual Studio project files. J# and C# have their own names, every
     * other non-null language gives "VISUALBASIC", and a null language gives "vjc".
     */
    public String vsLanguage() {
      String retVal = null;
      String targetLang = getDeploymentDetails().getSubConfig().getTargetLanguage();
      
      if (targetLang != null) {
        if (targetLang.equals("J#"))
          retVal = "JSHARP";
        else if (targetLang.equals("C#"))
          retVal = "CSHARP";
        else  
          retVal = "VISUALBASIC";
      } else
        retVal = "vjc";
      return retVal;
    }
  
    public String dotNetWebServiceVirtualDirectory() {
      return getDeploymentDetails().getDeploymentCode().getVirtualDirectory();
    }
    
    public String copyrightDates() {
      return COPYRIGHT_DATES;
    }
    
    /**
     * Emits the block when the value attribute equals needsEntryPointResultClass(): "true" when a
     * result class is needed, "false" when it is not.
     */
    public String hasGeneratedEntryPointResult(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes attr) 
                                        throws NdServerException, NdRomException {
      boolean finalDecision = true;
      String value = attr.getProperty("value");
      value = getAttribute(value,"true");
      boolean inValue = new Boolean(value).booleanValue();
      finalDecision = needsEntryPointResultClass();
      
      boolean decision = false;
      if (finalDecision) {
        if (inValue)
          decision = true;
        else
          decision = false;
      } else {
        if (inValue)
          decision = false;
        else
          decision = true;
      }
      
      String retVal = "";
      if (decision)
        retVal = generate(r_generatorSource);
      return retVal;
    } 
    
    /**
     * Applies the same three tests as returnStatement: the invoker-mapper context, mapping
     * arguments on the entry point named by entryPointId(), and a non-void functional return. The
     * generated result class and the return statement that creates it therefore agree.
     */
    private boolean needsEntryPointResultClass() throws NdRomException, NdServerException {
      if (!isInvokerMapper())
        return false;
      NdQDeployerModel model = getDeploymentDetails();
      NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)model.getExtractor();
      NdDeployRulesServiceEntryPointConfig entryPoint = model.getServiceEntryPointConfig(entryPointId());
      if (!extractor.hasMappingArguments(model.getService(),entryPoint))
        return false;
      // An entry point returning void has no result class.
      if ("void".equalsIgnoreCase(extractor.extractFunctionalBoxedReturnType(
          model.getService(), entryPoint, true)))
        return false;
      return true;
    }

    public boolean isEclipseProject() {
      return getDeploymentDetails().getDeploymentCode().isEclipseProject();
    }
    
    /**
     * Emits the block when the value attribute (default "true") equals the deployment's
     * Eclipse-project flag.
     */
    public String isEclipseProject(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes attr) {
      String attrValue = attr.getProperty("value");
      boolean valueAsBoolean = false;
      
      attrValue = getAttribute(attrValue,"true");
      valueAsBoolean = new Boolean(attrValue).booleanValue();
      boolean isEclipseProjectFlag = isEclipseProject();
      
      if (valueAsBoolean == isEclipseProjectFlag)
         return generate(r_generatorSource);
      return "";
    }
    
    /**
     * Cuts the project directory from the source directory, plus one separator when the project
     * path does not end with one. So project "C:\p" with source "C:\p\src" gives "\src" and then
     * "src". The separators then follow the os attribute, which defaults to "dos".
     */
    public String srcDir(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
      String os   = r_attr.getProperty("os");
      os = getAttribute(os,"dos");
	    
      String dir = getDeploymentDetails().getDeploymentCode().getSrcDirectory();
      dir = dir.substring(getDeploymentDetails().getDeploymentCode().getDirectory().length());
      if (!getDeploymentDetails().getDeploymentCode().getDirectory().endsWith(FILE_SEP))
        dir = dir.substring(1);

      if (os.equalsIgnoreCase("dos")) {
        if (FILE_SEP_CHAR != '\\')
          dir = dir.replace(FILE_SEP_CHAR,'\\');
      }
      if (os.equalsIgnoreCase("unix")) {
        if (FILE_SEP_CHAR != '/') 
          dir = dir.replace(FILE_SEP_CHAR,'/');
      }
	    
      return dir;
    }
    
    /**
     * Build output directory relative to the project, computed like the code path in codePath. An
     * output directory equal to the project gives "", and "C:\p\bin" under "C:\p" gives "bin".
     */
    public String binDir(NdGenerator.GeneratorSource r_generatorSource, NdGenerator.CommandAttributes r_attr) {
      String os   = r_attr.getProperty("os");
      os = getAttribute(os,"dos");
	    
      String dir = getDeploymentDetails().getDeploymentCode().getBuildOutputDirectory();
      String project_dir = getDeploymentDetails().getDeploymentCode().getDirectory();

      if (dir.length() == project_dir.length()) {
         dir = "";
      } else {
         int dir_start = project_dir.length();
         // If the project directory does not end with a file separator, then
         // the first character will be a file separator, there adjust the
         // start of the code path accordingly.
         if (!project_dir.endsWith(FILE_SEP)) dir_start++;
         dir = dir.substring(dir_start);
      }
      
      if (os.equalsIgnoreCase("dos")) {
        if (FILE_SEP_CHAR != '\\')
          dir = dir.replace(FILE_SEP_CHAR,'\\');
      }
      if (os.equalsIgnoreCase("unix")) {
        if (FILE_SEP_CHAR != '/') 
          dir = dir.replace(FILE_SEP_CHAR,'/');
      }
	    
      return dir;
    }

    /**
     * Emits the block for more than one parameter, or when the wrapper-element feature applies to
     * zero or one parameter. This is the same condition usesWrapperElement computes.
     */
    public String ifYesWrapperElement(NdGenerator.GeneratorSource r_generatorSource) {
       String retVal = "";
       if ( paramCountAsInt() > 1 || usesWrapperElement() ) 
           retVal = generate(r_generatorSource);
       return retVal;
    }

    /**
     * Exact complement of usesWrapperElement, so for any parameter count exactly one of the two
     * wrapper blocks is emitted.
     */
    public String ifNoWrapperElement(NdGenerator.GeneratorSource r_generatorSource) {
       String retVal = "";
       if ( !usesWrapperElement() ) 
           retVal = generate(r_generatorSource);
       return retVal;
    }
    
    /**
     * Any count other than 0 and 1 needs a wrapper element. For 0 or 1 parameters a wrapper is
     * used only when the component feature for always using one in REST payloads is active.
     */
    private boolean usesWrapperElement() {
      boolean retVal = false;
      
      if ( paramCountAsInt() != 0 && paramCountAsInt() != 1 ) {
        retVal = true;
      } else {
        if (NdComponentFeatureManagerFactory.getComponentFeatureManager()
                .isFeatureActive(NdComponentFeature.COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT))
          retVal = true;
      }
      return retVal;
    }

    public String simpleReturnType() {
       // Strip out generics part (if any) of the class name.
       String retVal = "";
       if (returnTypeName != null) {
        // The generic arguments are removed before searching for the last dot, so dots inside them
        // do not affect the result. "java.util.List<com.x.Item>" becomes "java.util.List".
        String strippedRetTypeName = _stripGenerics(returnTypeName);

        int lastdot = strippedRetTypeName.lastIndexOf(".") ;
        
        // When there is no dot, lastdot is -1, so the substring starts at 0 and keeps the whole
        // name. "java.util.List" gives "List".
        if (lastdot < strippedRetTypeName.length() +1 ) {
          retVal = strippedRetTypeName.substring(lastdot+1, strippedRetTypeName.length());
        } else {
          retVal = strippedRetTypeName;
        }
        // Array names are rewritten last, so "com.x.Item[]" ends as "fixed_array_of_Item".
        retVal = _adjustBoxedSignature(retVal);
       }
       return retVal;
    }

    /**
    * Stip the generics portion of the input type
    */
    protected String _stripGenerics(final String input)
    {
      // type may be <_types_ or <_types_>, return non-generics part of type by stripping from the left angle to the end of the string
      String retVal = input;
      // The index must be greater than 0, so a string starting with "<" is returned whole rather
      // than as an empty name.
      int startIndex = input.indexOf("<");
      if (startIndex > 0) {
        retVal = input.substring(0, startIndex);
      }
      return retVal;
    }
    
    /**
    * Given simple non-generics type input string, if the type is a fixed array of the specified
    * signature, it will be made valid by prepending it with an appropriate prefix 
    */
    protected String _adjustBoxedSignature(final String input)
    {
      String retVal = input;
      // Everything from the first "[]" is cut, so "Item[][]" gives "fixed_array_of_Item". A string
      // starting with "[]" is left unchanged.
      int startIndex = input.indexOf("[]");
      if (startIndex > 0)
        retVal = prefix_fixed_array + input.substring(0, startIndex);
      return retVal;
    }
    
    /**
    * Builds parameter names from the entry point's argument types, numbering repeated types.
    */
    protected String[] getParamNamesFromEntryPoint(NdDeployRulesServiceConfig r_service,
                                                       NdDeployRulesServiceEntryPointConfig r_entryPoint)
          throws NdServerException, NdRomException {
      
       String[] retVal = null;
       // Names come from the functional's argument types, so the entry point must have an
       // invocation functional.
       String[] types = r_entryPoint.getSrlInvocationFunctional().getSrlArgumentType();

       // Used only when the number of declared argument types equals paramCount. Otherwise "argN"
       // names are used, or null for zero parameters. For types {"int", "String", "int",
       // "List<Foo>"} the names are "Int", "String", "Int1" and "List".
       if ((types != null) && (types.length == paramCountAsInt())) {
         retVal = new String[types.length];
         Map usedNames = new HashMap();
         for (int i=0; i < retVal.length; i++) {
          // Strip out generics part (if any) of the class name.
          String strippedType = _stripGenerics(types[i]);
          if (strippedType.length() > 0) {
              String firstLetter = strippedType.substring(0,1);
              strippedType = firstLetter.toUpperCase() + strippedType.substring(1);
          } 
          
          // usedNames holds the next suffix for each capitalized type. The first use gets no
          // number and later uses get 1, 2 and so on, so repeated types still give distinct names.
          Integer counter = (Integer)usedNames.get(strippedType);
          Integer nextCount = null;
          
          if (counter != null) {
            retVal[i] = strippedType + counter;
            nextCount = new Integer(counter.intValue() + 1);
          }
          else {
            retVal[i] = strippedType;
            nextCount = new Integer(1);
          }
          
          usedNames.put(strippedType, nextCount);
        }
      } else if (paramCountAsInt() != 0) {
         retVal = new String [ paramCountAsInt() ];
         for (int i = 0; i < retVal.length; i++)
            retVal[i] = "arg" + i;
      }
      
      return retVal;
    }

    /**
     * Current parameter name, set by parameter() for each argument.
     */
    protected String name;
    protected String importPackage;
    /**
     * returnType, returnTypeName and boxedReturnType hold the current entry point's return type in
     * three forms. generateEntryPointMethods sets them, and hasAnyReturnType sets returnType. The
     * currentReturnType helpers and the boxing helpers read them.
     */
    protected String returnType;
    protected String returnTypeName;
    protected String boxedReturnType;
    /**
     * Argument count of the most recent parameter() call. getExternalParamNames, hasParameter and
     * the wrapper-element tests read it.
     */
    protected int    paramCount;
    protected int    index;
    /**
     * Running entry-point number from generateEntryPointMethods, used in runner variable names.
     */
    protected int    methodIndex;

    /**
     * Separators set per argument by parameter() and reset to "" before each argument list.
     */
    protected String leadingComma;
    protected String closingComma;
    protected String comma;
    /**
     * Current parameter type and its boxed form, read by toBoxedType, hasType and the currentType
     * helpers.
     */
    protected String type;
    protected String boxedType;
    protected String invokeMethodName;
    /**
     * When null or empty, serviceName() falls back to the first configured service. The
     * entry-point loop sets it for each entry point and clears it at the end.
     */
    protected String serviceName;
    protected String entryPointId;
    protected String currentEntryPointResultClass;
    protected String actualName;
    /**
     * Lazily created GUID caches. null means no GUID has been generated or assigned yet.
     */
    protected String clientProjectGUID;
    protected String serverProjectGUID;
    protected String dManagerProjectGUID;
    protected String runnerProjectGUID;
    protected String assemblyGUID;

    protected String runnerName;
    protected String runnerRetVal;

    /**
     * Replaced by an empty Vector at the start of each entry-point loop.
     */
    protected Vector uniqueList;
    /**
     * Extra classpath entries expanded by additionalClasspathEntries and cleared once that
     * expansion ends.
     */
    protected String[] additionalClasspath;
    protected int    classpathEntryIndex;

    protected static final char   FILE_SEP_CHAR_UNIX = '/';
    protected static final char   FILE_SEP_CHAR_DOS  = '\\';

    /**
     * Prefix that _adjustBoxedSignature puts in front of array type names.
     */
    private static String prefix_fixed_array = "fixed_array_of_";
    
    /**
     * Invocation method names returned by serverInvocationMethod for stateless and stateful server
     * superclasses.
     */
    protected final static String METHOD_INVOKE_SERVICE = "invokeService";
    protected final static String METHOD_INVOKE_SESSION = "invokeSession";
    /**
     * Version strings that isVisualStudioVersion compares with the version attribute.
     */
    protected final static String VS2010                = "2010";
    protected final static String VS2008                = "2008";
    protected final static String COPYRIGHT_DATES       = "2009 - 2019";

    /**
     * Service and entry point being written. The loops set them, and they are read by parameter(),
     * defaultReturnValue() and hasEntryPoint().
     */
    protected NdDeployRulesServiceConfig currentService;
    protected NdDeployRulesServiceEntryPointConfig currentEntryPoint;
    /**
     * Set by method() and clientMethod(). It selects client or server types and naming in the loop
     * and in parameter(), and it keeps its value after the loop.
     */
    protected boolean isClientMethod;
}
