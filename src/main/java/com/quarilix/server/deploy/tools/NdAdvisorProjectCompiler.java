/*
 * Compiles rules projects, and the deployment files that reference them, into serialized agents,
 * generated source, initial session state and rewritten configuration files, either from main's
 * command line or through the public methods. Each path resolves its input (a file path or URL, a
 * repository project, a server configuration or a deployment manager configuration) and builds an
 * NdServerRulesAgent through compileAgentFromLoader or compileAgentFromResource, both of which end
 * in compileAgentCore. The agent is then saved or handed to generateCode, and deployment
 * configurations are rewritten so their services point at serialized loader factories. Every path
 * shares an instance's options, class loading context and repository extractor config, and some
 * calls swap a setting and restore it in finally.
 */
package com.quarilix.server.deploy.tools;

import com.quarilix.codegen.NdDiagnostic;
import com.quarilix.codegen.NdDiagnosticListener;
import com.quarilix.codegen.NdFileObject;
import com.quarilix.codegen.NdFileProvider;
import com.quarilix.codegen.NdFileProviderFactory;
import com.quarilix.engines.rules.NdCompilationDiagnostics;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleBaseResource;
import com.quarilix.engines.rules.NdURLProjectResource;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.ProductScope;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.JavaCompilerDefaults;
import com.quarilix.security.SecurityContext;
import com.quarilix.security.SecurityContextSupport;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.config.NdCodeGeneratorOption;
import com.quarilix.server.config.NdCodeGeneratorOptionFactory;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServerFactory;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceCodeGeneratorConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceSessionInitialStateFileLoaderFactory;
import com.quarilix.server.deploy.NdDeployServiceClientContext;
import com.quarilix.server.deploy.java.NdJavaServiceSession;
import com.quarilix.server.deploy.java.NdSynchronousStatefulJavaServer;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerProjectCompiler;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContext;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServiceExecContext;
import com.quarilix.server.rules.NdRulesProjectFileLoader;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectPromInnovatorLoader;
import com.quarilix.server.rules.NdRulesProjectUrlLoader;
import com.quarilix.server.rules.NdRulesServerConfig;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.server.rules.NdScriptRulesServiceAgent;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.server.rules.RulesEngineFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.util.CompilerArguments;
import com.quarilix.template.repository.util.NdImporterExporterUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.progress.NdNullProgressMonitor;
import com.quarilix.util.progress.NdProgressMonitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every compile path reads the options object, the class loading context and the repository
 * extractor config held by the instance. Setters called between compilations therefore change how
 * later calls behave, and the methods that swap one of these values restore it before returning.
 */
public class NdAdvisorProjectCompiler
{

  /**
   * Constructs instance using default settings
   */
  public NdAdvisorProjectCompiler()
  {
    // Delegates to the options constructor, so a default-built compiler and one given a fresh
    // options object start from identical settings.
    this(new NdAdvisorProjectCompilerOptions());
  }

  /**
   * Constructs instance using specified options
   */
  public NdAdvisorProjectCompiler(NdAdvisorProjectCompilerOptions opts)
  {
    // The reference is stored as given, not copied. setNoWarn, setVerbose and the temporary
    // useSystemScript override in compileAgentWithSettings all change the caller's object as well.
    options = opts;

  }
  
  /**
   * Returns the standard file provider.
   */
  public static NdFileProvider getStandardFileProvider()
  {
    // Each call asks a new factory for a provider, so callers that then set a location on it do
    // not affect one another.
    return new NdFileProviderFactory().createFileProvider();
  }
  
  /**
   * The flag is stored inverted: isNoWarn answers true exactly when the options say warnings are
   * not shown, and setNoWarn writes the negation back.
   */
  public boolean isNoWarn()
  {
    return !options.showWarnings();
  }

  public boolean isVerbose()
  {
    return options.isVerbose();
  }

  public void setNoWarn(boolean value)
  {
    options.setShowWarningsEnabled(!value);
  }

  public void setVerbose(boolean value)
  {
    options.setVerbose(value);
  }
  
  /**
   * Never returns normally. When a listener is present it first reports the throwable's unwrapped
   * message as an ExceptionDiagnostic, which carries type 1, the same type code ErrorDiagnostic
   * uses. A compiler exception is then rethrown as it is, and anything else is wrapped, so every
   * catch clause that calls this ends by throwing NdAdvisorProjectCompilerException.
   */
  private void reportAndRethrow(NdDiagnosticListener listener, Throwable t) 
    throws NdAdvisorProjectCompilerException
  {
    if (listener != null)
      listener.report(
        new ExceptionDiagnostic(
          NdWrappedExceptionSupport.getMessage(t)));
    
    // The instanceof test stops an exception that is already of the compiler's own type from being
    // wrapped a second time.
    if (t instanceof NdAdvisorProjectCompilerException)
      throw (NdAdvisorProjectCompilerException)t;
    
    throw new NdAdvisorProjectCompilerException(t);
  }

  /**
   * Runs loader.getRulesProject inside AccessController.doPrivileged, so the project is loaded
   * with this code's own permissions rather than those of the whole calling stack. Because run
   * declares a checked NdResourceException, the access controller reports it as a
   * PrivilegedActionException.
   */
  private NdProjectResource loadRulesProjectPrivileged(
    final NdRulesProjectLoader loader,
    final NdClassLoadingContext clctx) throws NdResourceException
  {
    SecurityContext ctx = SecurityContextSupport.currentSecurityContext();
    NdProjectResource result = null;
    try
    {
      result = AccessController.doPrivileged(
        new PrivilegedExceptionAction<NdProjectResource>(){
        public NdProjectResource run() throws NdResourceException
          {
            return loader.getRulesProject(clctx);
          }
        });
    }
    catch(PrivilegedActionException ex)
    {
      // getException returns the checked exception that run threw, so the caller receives an
      // NdResourceException wrapping the loader's original failure rather than the
      // privileged-action wrapper.
      throw new NdResourceException(ex.getException());
    }
    return result;    
  }
  
  /**
   * Create a project resource given either the path to a file or a URL.  A location
   * that cannot be parsed as a URL is treated as a file path.
   */
  private NdProjectResource createProjectResource(String projectLocation, NdClassLoadingContext clctx)
    throws NdResourceException
  {
    // The URL constructor serves only as a parse probe and the URL object is discarded. For
    // example, "rules/app.adv" has no protocol, so it throws and the location becomes a file
    // resource, while "file:/x/app.adv" parses and becomes a URL resource. The class loading
    // context is passed through unchanged and may be null.
    boolean isFilePath = false;
    try
    {
      new URL(projectLocation);
    }
    catch(MalformedURLException ex)
    {
      
      isFilePath = true;
    }
    
    return isFilePath ? new NdFileProjectResource(projectLocation, clctx) :
      new NdURLProjectResource(projectLocation, clctx);    
  }
  
  /**
   * Fills in the instance defaults: remote debugging comes from the options, -1 means
   * compileAgentCore leaves the agent's own property mapping level untouched, and the Java
   * compiler selection order is the library default.
   */
  private NdServerRulesAgent compileAgent(String outputFileName, NdProjectResource project,
    boolean useSystemScript, NdProgressMonitor pm) 
    throws NdResourceException, NdCompilationException,
      NoSuchMethodException, IllegalAccessException, 
      InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException
  {
    return compileAgentWithSettings(outputFileName, project, useSystemScript, 
      options.isRemoteDebuggingEnabled(), -1,
      JavaCompilerDefaults.defaultCompilerSelectOrder(), pm);
  }

  /**
   * Builds a console listener from the current verbose and show-warnings flags. It also overrides
   * useSystemScript on the shared options object for the duration of this one compilation only.
   */
  private NdServerRulesAgent compileAgentWithSettings(String outputFileName, NdProjectResource project,
    boolean useSystemScript, boolean enableRemoteDebugging, int propertyMappingLevel,
    int javaCompilerSelectOrder,
    NdProgressMonitor pm) 
    throws NdResourceException, NdCompilationException,
      NoSuchMethodException, IllegalAccessException, 
      InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException
  {
    NdDiagnosticListener listener = 
      new ConsoleDiagnosticListener(isVerbose(), options.showWarnings());
    boolean useSystemScript_old = options.useSystemScript();
    try
    {
      options.setUseSystemScript(useSystemScript);
      return compileAgentFromResource(outputFileName, project, listener, options, enableRemoteDebugging,
        propertyMappingLevel, javaCompilerSelectOrder, pm);
    }
    finally
    {
      // Runs in finally, so the caller's useSystemScript setting comes back even when loading or
      // compilation throws.
      options.setUseSystemScript(useSystemScript_old);
    }
  }
  
  /**
   * Obtains the project from a loader and then compiles it. With code generation enabled the
   * loader runs directly; otherwise it runs through loadRulesProjectPrivileged. Either way the
   * instance's class loading context is used, not any context the loader was built with.
   */
  private NdServerRulesAgent compileAgentFromLoader(String outputFileName, NdRulesProjectLoader loader, 
    NdDiagnosticListener listener, 
    NdAdvisorProjectCompilerOptions opts, 
    boolean enableRemoteDebugging, boolean enableNativeTrace, 
    int propertyMappingLevel,
    int javaCompilerSelectOrder,
    NdProgressMonitor pm)
    throws NdResourceException, NdCompilationException,
      NoSuchMethodException, IllegalAccessException, 
      InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException
  {    
    NdProjectResource project = null;    
    if (opts.isGenerateCodeEnabled())
      project = loader.getRulesProject(getClassLoadingContext());
    else
      project = loadRulesProjectPrivileged(loader, getClassLoadingContext());

    // A configured code generator factory class name is pushed onto the project before
    // compilation; when none is set, the project keeps whatever factory it already had.
    if (opts.getGenerateCodeFactory() != null)
      project.setCodeGenFactoryClass(opts.getGenerateCodeFactory());
    if (opts.isVerbose())
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith1Arg("ProcessingLoaderFactory", loader.getId())));

    // From here on, the loader and the resource paths are the same; only the enableNativeTrace
    // flag differs between them.
    return compileAgentCore(outputFileName, project, listener, opts, 
      enableRemoteDebugging, enableNativeTrace, propertyMappingLevel, 
      javaCompilerSelectOrder, pm);
  }

  /**
   * Compiles a project that is already resolved, with native trace forced off. Compiled trace can
   * still be switched on through the options inside compileAgentCore.
   */
  private NdServerRulesAgent compileAgentFromResource(String outputFileName, NdProjectResource project, 
    NdDiagnosticListener listener, 
    NdAdvisorProjectCompilerOptions opts, 
    boolean enableRemoteDebugging, int propertyMappingLevel, 
    int javaCompilerSelectOrder,
    NdProgressMonitor pm)
    throws NdResourceException, NdCompilationException,
      NoSuchMethodException, IllegalAccessException, 
      InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException
  {
    return compileAgentCore(outputFileName, project, listener, opts, 
      enableRemoteDebugging, false, propertyMappingLevel, javaCompilerSelectOrder, pm);
  }

  /**
   * Creates and configures the agent, then loads, compiles and reports warnings, in this order.
   * The settings that are fixed by options or arguments are applied before loadProject. Native
   * trace and serialization are applied after loading but before compile, so the compile step sees
   * all of them. Remote debugging is only ever switched on here, and a property mapping level of
   * -1 leaves the agent's default in place.
   */
  private NdServerRulesAgent compileAgentCore(String outputFileName, NdProjectResource project, 
    NdDiagnosticListener listener, 
    NdAdvisorProjectCompilerOptions opts, 
    boolean enableRemoteDebugging, 
    boolean enableNativeTrace, int propertyMappingLevel, 
    int javaCompilerSelectOrder,
    NdProgressMonitor pm)
    throws NdResourceException, NdCompilationException,
      NoSuchMethodException, IllegalAccessException, 
      InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException
  {
    boolean useSystemScript = opts.useSystemScript();
    NdServerRulesAgent agent = NdServerRulesAgent.createServerRulesAgent(project);
    
    agent.setJavaCompilerSelectOrder(javaCompilerSelectOrder);
    
    // Serialization for the advisor project compiler always uses the "nd.advisor.devutil" product
    // execute context.
    String productExecContext = "nd.advisor.devutil";
    agent.setExecutionEnvironmentDescriptor(productExecContext);
    
    agent.setUseSystemScript(useSystemScript);

    if (enableRemoteDebugging)
      agent.setRemoteDebuggingEnabled(enableRemoteDebugging);

    if (propertyMappingLevel != -1)
      agent.setPropertyMappingLevel(propertyMappingLevel);

    // Built-ins come from a RulesEngineFactory only when the options ask for server built-ins.
    // Otherwise the factory is set to null explicitly, rather than left at whatever the agent had
    // before.
    if (opts.useServerBuiltIns())
      agent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
    else
      agent.setBuiltInsExecutionSupportFactory(null);

    agent.loadProject();
    // Trace is enabled when either the caller asked for it (a service's compiled-trace config) or
    // the options enable compiled trace. Neither flag can switch it off.
    if (enableNativeTrace || opts.isCompiledTraceEnabled())
      agent.setNativeTraceEnabled(true);

    configureSerialization(agent, outputFileName, opts);
    agent.compile(pm);
    
    // Warnings are forwarded only when the options show them. A diagnostics object that is an
    // NdCompilationException contributes its structured messages as compiler diagnostics. Any
    // other kind contributes its plain message strings as info diagnostics, and a null string
    // array is skipped.
    if (opts.showWarnings())
    {
      // report compilation warnings to the listener
      NdCompilationDiagnostics warnings = agent.getCompilationWarnings();
      if (warnings != null)
      {
        if (warnings instanceof NdCompilationException)
        {
          NdCompilationException cex = (NdCompilationException)warnings;

          NdCompilationMessage[] msgs = cex.getMessages();

          for (int i = 0; i < msgs.length; i++)
            listener.report(new NdAdvisorProjectCompilerDiagnostic(msgs[i]));
        }
        else
        {
          String[] msgs = warnings.getMessageStrings();
          if (msgs != null)
            for (int i = 0; i < msgs.length; i++)
              listener.report(new InfoDiagnostic(msgs[i]));
        }          
      }
    }    

    return agent;
  }  

  /**
   * Every compile here targets serialization. Native debug information is only ever switched on.
   * When an external native container is enabled, outputFileName must be non-null, because its
   * name is derived from it.
   */
  private void configureSerialization(NdRuleAgent agent, String outputFileName, 
    NdAdvisorProjectCompilerOptions opts)
  {
    agent.setCompilingForSerialization(true);
    
    if (opts.isNativeDebugInfoEnabled())
      agent.setIsNativeDebugInformationEnabled(opts.isNativeDebugInfoEnabled());
    
    if (opts.isExternalNativeContainerEnabled())
    {
      
      // Strips the last extension. For example, "out/claims.adb" gives "out/claims", so the
      // container becomes "out/claims.jar", or "out/claims.dll" when .NET support is enabled.
      // Because the test is idx > 0, a name such as ".adb" keeps its leading dot and becomes
      // ".adb.jar".
      int idx = outputFileName.lastIndexOf(".");
      String outputFileNameMinusExt = (idx > 0) ? outputFileName.substring(0, idx) : outputFileName;
      
      String externalNativeContainerName = null;      
      
      if (!NdDotNETLib.isDotNETSupportEnabled())
        externalNativeContainerName = outputFileNameMinusExt + ".jar";    
      else
        externalNativeContainerName = outputFileNameMinusExt + ".dll";

      agent.setExternalNativeContainerName(externalNativeContainerName);
      
      // Including source is only considered inside the container branch, so the source flag has no
      // effect when no external container is produced.
      if (opts.isExternalNativeContainerSourceIncluded())
        agent.setExternalNativeContainerIncludesSource(true);
    }    
  }
  
  /**
   * Reads the current rule and entity quotas from the agent, and reports them as a statistics
   * diagnostic only in verbose mode.
   */
  private void reportQuotas(NdServerRulesAgent agent, NdDiagnosticListener listener,
    NdAdvisorProjectCompilerOptions opts)
  {
    int rulesQuota = agent.getCurrentRuleQuota();
    int entitiesQuota = agent.getCurrentEntityQuota();

    if (opts.isVerbose())
    {      
      listener.report(
        new NdAdvisorProjectCompilerStatistics(rulesQuota, entitiesQuota));      
    }
  }
  
  /**
   * Returns true when code generation is disabled or the project is not enabled for it (the second
   * case with a warning). It returns false when a configured option has no parsable value, and
   * throws the agent's compilation exception when generation produced errors. Options reach the
   * agent as a Hashtable of lowercase keys. Configured generator options are written over the
   * built-in defaults, so the configuration can replace even "outputpath".
   */
  private boolean generateCode(NdServerRulesAgent agent, String projectName,
    String executeFunctionName,
    String returnType, String[] parameterTypes,
    String prefix, NdServiceCodeGeneratorConfig codeGenConfig, NdFileProvider fileProvider,
    NdDiagnosticListener listener, NdAdvisorProjectCompilerOptions opts,
    boolean addOutputPathToOptions)
    throws NdCompilationException, IOException
  {
    if (!opts.isGenerateCodeEnabled())
      return true; // success because code generation is not supposed to be executed
    if (isVerbose())
      listener.report(
        new InfoDiagnostic(NdStrings.getMessage("GeneratingSourceCode")));    
    if (agent.getCodeGeneratorFactory() == null)
    {
      listener.report(
        new WarningDiagnostic(NdStrings.formatMessageWith1Arg("ProjectNotCodeGenEnabled", projectName)));
      return true;
    }

    // Seven built-in keys at most. Return and parameter types are added only when non-null, since
    // a Hashtable rejects null values; the entry point name and prefix are put without a check, so
    // both must be non-null.
    Hashtable opts_ = new Hashtable(7);
    opts_.put("entrypointname", executeFunctionName);
    if (returnType != null)
      opts_.put("entrypointreturntype", returnType);
    if (parameterTypes != null)
      opts_.put("entrypointparametertypes", parameterTypes);
    opts_.put("prefix", prefix);
    opts_.put("formatgeneratedcode", new Boolean(true));
    
    // A provider without a location falls back to "." as the default output path.
    String defaultOutputPath = fileProvider.getLocation();
    if (defaultOutputPath == null)
      defaultOutputPath = ".";
    opts_.put("outputpath", defaultOutputPath); 
    opts_.put("file.provider", fileProvider);
    opts_.put("maxstringlength", new Integer(500)); // limit string literal length to 500
    
    // A service-specific generator config takes precedence; the options' config is used only when
    // the caller passed null.
    if (codeGenConfig == null)
      codeGenConfig = opts.getCodeGeneratorConfig();
    
    if (codeGenConfig != null)
    {
      NdCodeGeneratorOptionFactory factory = codeGenConfig.getCodeGeneratorOptionFactory();
      if (factory != null && factory.getCodeGeneratorOption() != null)
      {
        for (int i = 0; i < factory.getCodeGeneratorOption().length; i++)
        {
          NdCodeGeneratorOption option = factory.getCodeGeneratorOption(i);

          // parseOptionValue returns null both for an unknown type and for an unparsable number.
          // For example, type "integer" with value "12a" stops generation here with a
          // NoValueSpecified error naming the option.
          Object parsedOptionValue = parseOptionValue(option.getValue(), option.getType());
          if (parsedOptionValue == null)
          {
            listener.report(
              new ErrorDiagnostic(
                NdStrings.formatMessageWith1Arg("NoValueSpecified", option.getName())));
            return false;
          }
          
          // The names are lowercased, so a configured "OutputPath" replaces the default
          // "outputpath" entry instead of sitting beside it.
          opts_.put(option.getName().toLowerCase(), parsedOptionValue);
        }
      }
    }
    
    // The path is compared after the configured options are merged. For example, with a provider
    // location of "/gen" and a configured output path of "/gen/src", the two differ. When the
    // caller allows it, the provider points at "/gen/src" during generation and is reset to "/gen"
    // in finally.
    String codeGenOutputPath = (String)opts_.get("outputpath");
    boolean outputPathDiffers = !defaultOutputPath.equals(codeGenOutputPath); 
    if (addOutputPathToOptions && outputPathDiffers)
        fileProvider.setLocation(codeGenOutputPath);
    try
    {    
      // Added just before generation, after the configured options are merged, so a configured
      // option of the same name cannot replace it.
      opts_.put("doNotReturnSourceCode", new Boolean(true));      
      agent.generateSourceCode(opts_);      
    }
    finally
    {
      if (addOutputPathToOptions && outputPathDiffers)
        fileProvider.setLocation(defaultOutputPath);        
    }    
    
    // Warnings are listed only when there are no errors and the options show warnings. When there
    // are errors, the messages are sorted by line and the exception is thrown whatever the warning
    // setting is. With no errors and warnings hidden, nothing is reported.
    NdCompilationException cex = agent.getCompilationException();
    if (opts.showWarnings() && (cex.getErrorCount() == 0) && (cex.getWarningCount() != 0))
    {
      NdCompilationMessage[] neutralMsgs = cex.getMessages();      
      for (int i = 0; i < neutralMsgs.length; i++)
        listener.report(new NdAdvisorProjectCompilerDiagnostic(neutralMsgs[i]));
    }
    else
    if (cex.getErrorCount() != 0)
    {
      cex.sortMessagesByLine();
      throw cex;
    }          
    
    if (opts.isVerbose())    
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith2Args("GenerateSourceCodeSuccess",
            projectName, opts_.get("outputpath"))));    
    
    return true;
  }
  
  /**
   * Asks the provider for an output file with no base path, writes the session's state bytes and
   * flushes. The file object is closed in finally even if writing fails.
   */
  private void writeSessionState(NdJavaServiceSession session, String outputFileName, 
    NdFileProvider fileProvider)
    throws NdServerException, IOException
  {
    NdFileObject outFileState = fileProvider.getFileForOutput(null, outputFileName);
    try
    {
      OutputStream os = outFileState.openOutputStream();             
      os.write(session.getSessionState());
      os.flush();
    }
    finally
    {
      outFileState.close();
    }
  }
  
  /**
   * Always hands out the configuration object it was built with. The server therefore runs on the
   * in-memory configuration, including any changes made to it before construction.
   */
  private class FixedServerConfigFactory implements NdServerConfigFactory
  {      
    NdServerConfig config;
    
    FixedServerConfigFactory(NdServerConfig config)
    {
      this.config = config;
    }
    
    @Override
    public NdServerConfig getServerConfig() throws NdServerException
    {
      return config;
    }
  }
  
  /**
   * Starts a synchronous stateful server over the given configuration and opens a session for one
   * service. It optionally invokes an entry point with no arguments, then saves the session state
   * to outputFileName. The service must exist and its configuration must be an
   * NdRulesServiceConfig, because of the cast below. Its execution environment descriptor is
   * overridden to the same fixed value compileAgentCore uses.
   */
  private void generateInitialState(NdServerConfig serverConfig, 
    NdFileProvider fileProvider, NdDiagnosticListener listener,
    NdAdvisorProjectCompilerOptions opts, String serviceName,
    String entryPointName, String outputFileName)
    throws NdServerException, IOException
  {    
    NdSynchronousStatefulJavaServer server = null;         
    NdServerConfigFactory ndServerConfigFactory = new FixedServerConfigFactory(serverConfig);
    NdServiceConfig serviceConfig = null;                    
    
    // A linear search by name. The first match wins, so with duplicate service names only the
    // earliest entry is used.
    NdServiceConfig[] ndServiceConfigs = serverConfig.getServiceConfig();
    for (int i = 0; i < ndServiceConfigs.length; i++)
    {
      if (NdBaseObject.areEqual(
        ndServiceConfigs[i].getName(), serviceName))
      {
        serviceConfig = ndServiceConfigs[i];
        break;
      }        
    }
    if (serviceConfig == null)
      throw new IllegalArgumentException(
        NdStrings.formatMessageWith1Arg("CannotFindService", serviceName));
    ((NdRulesServiceConfig)serviceConfig).executionEnvironmentDescriptorOverride(
      "nd.advisor.devutil");
    // The server is constructed only after the lookup succeeds, so a missing service throws
    // without any server being started.
    server = new NdSynchronousStatefulJavaServer(outputFileName, ndServerConfigFactory);
    try
    {
      NdJavaServiceSession session = server.createSession(serviceName);  
      try
      {
        // Pending questions left by the entry point do not stop the save; in verbose mode their
        // count is reported, and the state is written either way.
        if (entryPointName != null)
          session.invokeSession(entryPointName, new Object[0]);

        if (session.hasPendingQuestions())
        { 
          NdServiceQuestionsEvent[] questions = session.getPendingQuestions();
          if (opts.isVerbose())    
            listener.report(
              new InfoDiagnostic(
                NdStrings.formatMessageWith1Arg("QuestionsLeftPending", new Integer(questions.length))));    
        }
        
        writeSessionState(session, outputFileName, fileProvider);
      }
      finally
      {
        // The session is terminated and destroyed before the enclosing finally shuts the server
        // down, so the session is released before the server that owns it.
        session.terminateSession();
        session.destroySession();  
      }
    }
    finally
    {
      server.shutdown();
    }
    // There are no braces: the else binds to the inner entry-point test, so both messages are
    // reported only in verbose mode. Which one is chosen depends on whether an entry point was
    // invoked.
    if (opts.isVerbose())    
    if (entryPointName == null)
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith2Args( 
            "GeneratedInitialState", serviceName, outputFileName)));
    else
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith3Args( 
            "GeneratedInitialStateEntry", serviceName, entryPointName, outputFileName)));
  }
  
  /**
   * Passes a null class loading context, so the project resource is created without the instance's
   * context.
   */
  void dumpRulesFromFile(String projectName) throws NdResourceException, IOException
  {
    //do not use ClassLoader here
    NdProjectResource project = createProjectResource(projectName, null);
    dumpRules(project);
  }
  
  /**
   * Writes the text of each rule base resource to a file named after its location plus "_dump";
   * other resource kinds are skipped. The FileWriter uses only the file name, so "rules/a.srl"
   * becomes "a.srl_dump" in the working directory, whatever directory the resource came from.
   */
  void dumpRules(NdProjectResource project) throws NdResourceException, IOException
  {
    NdResource[] resources = project.getResources();
    for (int i = 0; i < resources.length; i++) 
    {
      if (resources[i] instanceof NdRuleBaseResource)
      {
        NdRuleBaseResource ruleBaseResource = (NdRuleBaseResource)resources[i];
        String srlName = ruleBaseResource.getLocation();
        String outFile = srlName + "_dump";
        String ruleBaseSrlContents = ruleBaseResource.getText();

        File file = new File(outFile);
        System.out.println(NdStrings.getMessage("DumpingRulesTo") + NdLocalizedConstants.getColon() 
          + file.getName());
        FileWriter wr = new FileWriter(file.getName());
        try
        {
          wr.write(ruleBaseSrlContents, 0, ruleBaseSrlContents.length());
        }
        finally
        {
          wr.close();
        }
      }
    }
  }
  
  /**
   * Imports a repository project with the given connection arguments and exports it as an advisor
   * project named after the connection name, for example "claims" becomes "claims.adv".
   */
  NdProjectResource exportRomProject(Hashtable args, String projectName, 
    String roconName, NdClassLoadingContext clContext)
    throws NdRomException
  {
    // A null context falls back to the instance's class loading context.
    if (clContext == null) clContext = classLoadingContext;
    
    NdRomConnectionManager rcManager = null;
    try
    {         
      NdPromProject psource =           
        CompilerArguments.importRomProject(args, projectName, roconName,
        clContext, new ProductScope("nd.advisor.devutil"));

      // rcManager is assigned only after the import succeeds, so the finally block disconnects and
      // shuts down only a connection that was actually opened.
      rcManager = psource.getRomConnectionContext().getConnectionManager();      
      return NdImporterExporterUtil.exportToAdvisorProject(psource, 
        roconName + ".adv"); 
    }
    finally
    {
      if (rcManager != null)
      {
        rcManager.disconnect();
        rcManager.shutdown(); 
      }      
    }  
  }
  
  /**
   * Compiles an already-resolved project and saves it to the caller's stream, which this method
   * does not close. projectName serves as the output file name for compilation, so an external
   * native container is named from it.
   */
  public void compileAdvisorProject(String projectName, NdProjectResource project, 
    OutputStream os, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports,
    NdProgressMonitor pm)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {    
    if (isVerbose())
      System.out.println(
        NdStrings.formatMessageWith2Args("CompilingAdvisorProjectIntoOutputStream", 
          project.getLocation(), "" + serializationMode));
    NdServerRulesAgent agent = compileAgent(projectName, project, useSystemScript, pm);    
    agent.saveCompiled(os, serializationMode, removeUnusedExternalClasses, keepUnusedExplicitImports);    
    
    if (isVerbose())
      System.out.println(
        NdStrings.formatMessageWith2Args("CompiledAdvisorProjectIntoOutputStream", 
          project.getLocation(), "" + serializationMode));        
  }      

  /**
   * Same as the stream variant above, with a progress monitor that discards progress.
   */
  public void compileAdvisorProject(String projectName, NdProjectResource project, 
    OutputStream os, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    compileAdvisorProject(projectName, project, os, serializationMode, 
      useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports,
      new NdNullProgressMonitor());        
  }
  
  /**
   * The file name is used twice: as the compile-time output name, from which a native container
   * name is derived, and as the save target.
   */
  public void compileAdvisorProject(String projectName, NdProjectResource project, 
    String outputname, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports,
    NdProgressMonitor pm)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {    
    if (isVerbose())
      System.out.println(
        NdStrings.formatMessageWith3Args("CompilingAdvisorProjectIntoFile", 
          project.getLocation(), ""+outputname, "" + serializationMode));
    NdServerRulesAgent agent = compileAgent(outputname, project, useSystemScript, pm);   
    agent.saveCompiled(outputname, serializationMode, removeUnusedExternalClasses, keepUnusedExplicitImports);
    if (isVerbose())
      System.out.println(
        NdStrings.formatMessageWith3Args("CompiledAdvisorProjectIntoFile", 
          project.getLocation(), ""+outputname, "" + serializationMode));
  }  

  /**
   * Same as the file variant above, with a progress monitor that discards progress.
   */
  public void compileAdvisorProject(String projectName, NdProjectResource project, 
    String outputname, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    compileAdvisorProject(projectName, project, outputname, serializationMode, 
      useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports,
      new NdNullProgressMonitor());        
  }    
  
  /**
   * Passes a null class loading context explicitly, so the project resource is created without the
   * instance's context.
   */
  public void compileAdvisorProject(String projectName, OutputStream os, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    compileAdvisorProject(projectName, os, (NdClassLoadingContext)null,
      serializationMode, useSystemScript, 
      removeUnusedExternalClasses, keepUnusedExplicitImports);
  }
  
  /**
   * Resolves projectName as a URL or file path through createProjectResource and compiles it into
   * the stream.
   */
  public void compileAdvisorProject(String projectName, OutputStream os, NdClassLoadingContext clContext, 
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    NdProjectResource project = createProjectResource(projectName, clContext);
    compileAdvisorProject(projectName, project, os, serializationMode, 
      useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);
  }  
  
  /**
   * Unlike the stream overload with no context, this one passes the instance's class loading
   * context on.
   */
  public void compileAdvisorProject(String projectName, 
    String outputFileName, int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    //pass the compiler's class loading context
    compileAdvisorProject(projectName, outputFileName, classLoadingContext, 
      serializationMode, useSystemScript, 
      removeUnusedExternalClasses, keepUnusedExplicitImports);
  }

  /**
   * Resolves projectName and compiles it to outputFileName, a file separate from the project's own
   * location.
   */
  public void compileAdvisorProject(String projectName, 
    String outputFileName, NdClassLoadingContext clContext, int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, 
        NoSuchMethodException, IllegalAccessException, InvocationTargetException,
        ClassNotFoundException, InstantiationException, IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {    
    NdProjectResource project = createProjectResource(projectName, clContext);
    compileAdvisorProject(projectName, project, outputFileName, serializationMode, 
      useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);
  }  
  
  /**
   * Compiles a repository rules project held in memory. It then either generates code from the
   * given functional or saves the agent through the file provider. A project that is not a rules
   * project is reported as an error diagnostic and the method returns without throwing.
   * Compilation errors are reported message by message and rethrown wrapped; any other exception
   * is wrapped without a diagnostic.
   */
  public void compilePromProject(NdPromProject promProject, 
    NdRomExtractorConfig extractorConfig,
    String outputName, NdFileProvider fileProvider, NdDiagnosticListener listener,
    NdSrlInvocationFunctional functional, NdProgressMonitor pm)
    throws NdAdvisorProjectCompilerException
  {
    // Missing collaborators are replaced, not rejected. A DefaultFileProvider returns no output
    // file, so without a caller-supplied provider the save branch only reports that no output was
    // specified.
    if (listener == null)
      listener = new NullDiagnosticListener();
    if (fileProvider == null)
      fileProvider = new DefaultFileProvider();
  
    if (!(promProject instanceof NdPromRulesProject))
    {
      listener.report(
        new ErrorDiagnostic(NdStrings.getMessage("NotPromRulesProject")));  
      return;
    }

    try
    { 
      // The display name serves as the loader id, which shows up in the verbose
      // ProcessingLoaderFactory message.
      PromRulesProjectLoader loader = 
        new PromRulesProjectLoader((NdPromRulesProject)promProject, promProject.getDisplayName());
      loader.setRomExtractorConfig(extractorConfig);
      // The property mapping level is fixed at 0, and the Java compiler selection order comes from
      // a newly constructed service config, that is, its default.
      NdServerRulesAgent agent = 
        compileAgentFromLoader(outputName, loader, 
          listener, options, options.isRemoteDebuggingEnabled(),
          false, 0, 
          new NdServiceConfig().getJavaCompilerSelectOrder(), pm);
      
      if (options.isGenerateCodeEnabled())
      {           
        // Code generation needs the functional for the entry point name and types; without it an
        // error diagnostic is reported and the method returns without throwing.
        if (functional == null)      
        {        
          listener.report(
            new ErrorDiagnostic(NdStrings.getMessage("FunctionalRequired")));  
          return;
        }
        // The output name doubles as project name and prefix, and false keeps the provider's
        // location fixed during generation.
        generateCode(agent, outputName, 
          functional.getSrlName(), functional.getSrlReturnType(), functional.getSrlArgumentType(),
          outputName, options.getCodeGeneratorConfig(), fileProvider, 
          listener, options, false);          
      }
      else
      {
        NdFileObject ndFileOutObject = fileProvider.getFileForOutput(null, outputName);
        if (ndFileOutObject != null)
        {
          try
          {
            OutputStream os = ndFileOutObject.openOutputStream();
            // Null external type descriptors: no client context is compiled on this path, unlike
            // compileServerDeploymentCore.
            agent.saveCompiled(os, options.getSerializationMode(), 
              options.isRemoveUnusedExternalClassesEnabled(), 
              options.isKeepUnusedExplicitImportsEnabled(), null);          
          }
          finally
          {
            // Closing the file object in finally runs even when saveCompiled throws; the stream
            // itself is only reached through that object.
            ndFileOutObject.close();
          }         
        }
        else
        {
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith1Arg("NoOutputForCompilationSpecified", outputName)));                                   
        }
      }    
    }
    catch(NdCompilationException cex)
    {
      if (listener != null)
      {        
        // Messages are sorted by line before being reported, so the listener receives them in
        // source order. reportAndRethrow then adds one summary error diagnostic and throws.
        cex.sortMessagesByLine();
        NdCompilationMessage[] msgs = cex.getMessages();

        for (int i = 0; i < msgs.length; i++)
          listener.report(new NdAdvisorProjectCompilerDiagnostic(msgs[i]));
      }            
      reportAndRethrow(listener, cex);
    }    
    catch(Exception e)
    { 
      // Only checked and runtime exceptions other than compilation errors reach here, and they are
      // wrapped without any diagnostic being reported first.
      throw new NdAdvisorProjectCompilerException(e);
    }       
  }
  
  public void compilePromProject(NdPromProject promProject, 
    NdRomExtractorConfig extractorConfig,
    String outputName, NdFileProvider fileProvider, NdDiagnosticListener listener,
    NdSrlInvocationFunctional functional)
    throws NdAdvisorProjectCompilerException
    
  {
    // Same as the full overload, with a progress monitor that discards progress.
    compilePromProject(promProject, extractorConfig, outputName, 
      fileProvider, listener, functional, new NdNullProgressMonitor());      
  }

  /**
   * Compile a set of rules servers and (optionally) save the compiled output.
   * The set of rules server is specified by a "server" file that also becomes
   * the output configuration file when code generation is not done.
   * 
   * @param serverName The "server" file that specifies the set of rules servers.  
   * @param fileProvider File provider that acts as input and output resources, if null
   * then uses a default file provider.
   * @param listener Provides listener for diagnositcs, may be null in which case diagnostics
   * are ignored.
   * 
   * @throws com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerException
   */
  public void compileServerDeployment(String serverName, 
      NdFileProvider fileProvider, NdDiagnosticListener listener,
      NdProgressMonitor pm)  
    throws NdAdvisorProjectCompilerException
  {    
    // Listener and provider defaults are set inside the try. The output name is the server file
    // name with "_ser" before the extension, for example "deploy/app.server" becomes
    // "deploy/app_ser.server". Each checked exception is reported and rethrown wrapped through
    // reportAndRethrow, and compilation errors first have every message reported.
    try
    {      
      if (listener == null)
        listener = new NullDiagnosticListener();
      if (fileProvider == null)
        fileProvider = new DefaultFileProvider();

      String outputName = serverOutputFileName(serverName, SERIALISED_SERVER_CONFIG_SUFFIX);
      compileServerDeploymentCore(serverName, outputName, fileProvider,
          listener, options, pm);  
    }
    catch(NdResourceException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdCompilationException cex )
    {
      if (listener != null)
      {
        cex.sortMessagesByLine();
        NdCompilationMessage[] msgs = cex.getMessages();

        for (int i = 0; i < msgs.length; i++)
          listener.report(new NdAdvisorProjectCompilerDiagnostic(msgs[i]));
      }            
      reportAndRethrow(listener, cex);
    }
    catch(NoSuchMethodException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(IllegalAccessException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(InvocationTargetException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(ClassNotFoundException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(InstantiationException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(IOException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdSerializationException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdServerException e)
    {
      reportAndRethrow(listener, e);
    }    
  }
    
  public void compileServerDeployment(String serverName, 
      NdFileProvider fileProvider, NdDiagnosticListener listener)  
    throws NdAdvisorProjectCompilerException
  {
    // Same as the full overload, with a progress monitor that discards progress.
    compileServerDeployment(serverName, fileProvider, listener,
      new NdNullProgressMonitor());        
  }
  
  /**
   * Compiles a server file from disk and prints diagnostics to the console. A null file provider
   * makes compileServerDeploymentCore load the configuration through NdLocalServer and build a
   * standard provider for output.
   */
  public void compileServerDeployment(String serverName, 
    String outputName,
    NdClassLoadingContext clContext, int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, NoSuchMethodException, 
        IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
        IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    NdDiagnosticListener listener = 
      new ConsoleDiagnosticListener(isVerbose(), options.showWarnings());
    
    //options used only for compileServerDeploymentCore, use them instead
    //of 'options' in NdAdvisorProjectCompiler
    NdAdvisorProjectCompilerOptions opts = new NdAdvisorProjectCompilerOptions();
    // A fresh options object carries the per-call serialization settings plus the listed flags
    // copied from the instance. Verbose and show-warnings keep the new object's defaults, while
    // the console listener filters by the instance's flags.
    opts.setSerializationMode(serializationMode);
    opts.setUseSystemScript(useSystemScript);
    opts.setRemoveUnusedExternalClassesEnabled(removeUnusedExternalClasses);
    opts.setKeepUnusedExplicitImportsEnabled(keepUnusedExplicitImports);
    opts.setGenerateCodeEnabled(options.isGenerateCodeEnabled());
    opts.setGenerateCodeFactory(options.getGenerateCodeFactory());
    opts.setCompiledTraceEnabled(options.isCompiledTraceEnabled());
    opts.setUseServerBuiltIns(options.useServerBuiltIns());
    opts.setNativeDebugInfoEnabled(options.isNativeDebugInfoEnabled());
    opts.setExternalNativeContainerEnabled(options.isExternalNativeContainerEnabled());
    opts.setExternalNativeContainerSourceIncluded(options.isExternalNativeContainerSourceIncluded());
    
    // A non-null context replaces the instance's context only for this compile, and finally
    // restores the previous one even on failure. A null context keeps the current one.
    NdClassLoadingContext clctxOld = getClassLoadingContext();
    try
    {
      if (clContext != null)
        setClassLoadingContext(clContext);
      compileServerDeploymentCore(serverName, outputName, null,
        listener, opts, new NdNullProgressMonitor());
    }
    finally
    {
      setClassLoadingContext(clctxOld);
    }
  }
  
  /**
   * Stored on the instance and applied to each repository-innovator loader created by the server
   * deployment and deployment manager compiles that follow.
   */
  public void setRomExtractorConfig(NdRomExtractorConfig extractorConfig)
  {
    romExtractorConfig = extractorConfig;
  }
  
  /**
   * Loads a rules server configuration and compiles each service's project. It saves each agent
   * next to the service, or generates code, and writes the rewritten configuration when at least
   * one service was processed. It returns false only when code generation lacks an entry point;
   * otherwise true, or it throws. Services already using a serialized loader are skipped. Services
   * whose loader factory names a server manager are not compiled; they are only rewritten.
   */
  private boolean compileServerDeploymentCore(String serverName, 
      String outputName,
      NdFileProvider fileProvider, NdDiagnosticListener listener, 
      NdAdvisorProjectCompilerOptions opts, NdProgressMonitor pm)
    throws NdResourceException, NdCompilationException, NoSuchMethodException, 
      IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException,
      NdSerializationException, NdServerException,
      NdLocalServerException, NdServiceSessionException
  { 
    
    int serializationMode = opts.getSerializationMode();    
    boolean removeUnusedExternalClasses = opts.isRemoveUnusedExternalClassesEnabled();
    boolean keepUnusedExplicitImports = opts.isKeepUnusedExplicitImportsEnabled();   
    
    // These messages depend on opts, not on the instance's options, so callers that build a fresh
    // options object get no verbose output here.
    if (opts.isVerbose())
      {
        if (opts.isGenerateCodeEnabled())
          listener.report(
            new InfoDiagnostic(
              NdStrings.getMessage("CompilingForCodeGeneration")));
        else
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith3Args("CompilingServerDeployment", serverName, outputName, "" + serializationMode)));
      } 

    NdServerConfig serverConfig = null;
    String projectName = new File(serverName).getName();
    // Without a provider, the configuration is loaded through NdLocalServer and a standard
    // provider is created. Its location is the first service's base path, or else the directory of
    // the server file, for example "/d/app.server" gives "/d". The first service config must
    // therefore exist.
    if (fileProvider == null)
    {
      serverConfig = NdLocalServer.getConfig(serverName, null, getClassLoadingContext()); 
      fileProvider = getStandardFileProvider();
      if (serverConfig.getServiceConfig()[0].getBaseFilePath() != null)
        fileProvider.setLocation(serverConfig.getServiceConfig()[0].getBaseFilePath());
      if (fileProvider.getLocation() == null)  
        fileProvider.setLocation(
          new File(new File(serverName).getCanonicalPath()).getParent());        
    }
    
    // Reached only when a provider was supplied; the configuration is read through it, using the
    // instance's class loading context.
    if (serverConfig == null)
    {
      NdFileObject ndFileInObject = fileProvider.getFileForInput(null, serverName);
      try
      {
        InputStream is = ndFileInObject.openInputStream();
        serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader(getClassLoadingContext()).load(is);
      }
      finally
      {
        ndFileInObject.close();
      }
    }
    
    // Only rules server configurations are accepted; anything else throws IllegalArgumentException
    // naming both the found and the expected class.
    if (!(serverConfig instanceof NdRulesServerConfig))
      throw new IllegalArgumentException(
        NdStrings.formatMessageWith2Args(
          "NotRulesServerConfig", serverConfig.getName(), NdRulesServerConfig.class.getName())); 
    
    int processedServices = 0;
    NdRulesServerConfig rulesServerConfig = (NdRulesServerConfig)serverConfig;
    NdRulesServiceConfig[] rulesServiceConfigs = rulesServerConfig.getRulesServiceConfig();
    for (int i = 0; i < rulesServiceConfigs.length; i++) 
    {     
      NdRulesServiceConfig rulesServiceConfig = rulesServiceConfigs[i];
      NdServiceAgentFactoryFactory agentFactoryFactory = rulesServiceConfig.getServiceAgentFactoryFactory();
      boolean isDebugging = false;      
      boolean isCompiledTrace = false;      
          
      // A debug config decides debugging. Compiled trace is consulted only when there is no debug
      // config, so a service with a debug config never gets native trace from its trace config.
      NdRulesServiceDebugConfig debugConfig = rulesServiceConfig.getRulesServiceDebugConfig();
      if (debugConfig != null)
        isDebugging = debugConfig.isDebuggingEnabled();
      else
      if ((rulesServiceConfig.getRulesServiceTraceConfig() != null) &&
        rulesServiceConfig.getRulesServiceTraceConfig().isCompiledTraceEnabled())
        isCompiledTrace = true;
      
      // -1 leaves the agent's mapping level at its default; a loader factory replaces it with 1
      // when it maps all properties and 0 otherwise.
      int propertyMappingLevel = -1;//use set value or default

      NdRulesProjectLoader loader;
      NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory = null;  
      NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;
      String outputFileName = null;
      
      if (agentFactoryFactory instanceof NdRulesServiceAgentFactoryFactory)
      {
        rulesServiceAgentFactoryFactory = (NdRulesServiceAgentFactoryFactory)agentFactoryFactory;
        NdSerializedRulesProjectLoaderFactory sfactory = 
          rulesServiceAgentFactoryFactory.getSerializedRulesProjectLoaderFactory();
        // A serialized loader factory means the service was already compiled. It is skipped before
        // processedServices is counted, so a configuration with only such services is not
        // rewritten.
        if (sfactory != null)
        {
          if (opts.isVerbose())
            listener.report(          
              new InfoDiagnostic(
                NdStrings.formatMessageWith1Arg("SkippingSerializedLoaderFactory", sfactory.getId())));
          continue;
        }
        rulesProjectLoaderFactory = rulesServiceAgentFactoryFactory.getRulesProjectLoaderFactory();
        if (rulesProjectLoaderFactory != null)
        {
          loader = rulesProjectLoaderFactory.newRulesProjectLoader(rulesServiceConfig);
          // Only file loaders name their output after the factory's project; other loaders leave
          // outputFileName null, so a synthesized name is built later.
          if (loader instanceof NdRulesProjectFileLoader)
            outputFileName = rulesProjectLoaderFactory.getProject();
          if (rulesProjectLoaderFactory.isMapAllPropertiesEnabled())
            propertyMappingLevel = 1;
          else
            propertyMappingLevel = 0;
        }
        else
        {
          // A rules agent factory without a loader factory falls back to a file loader over the
          // service's own project setting, as does the non-rules case below.
          loader = new NdRulesProjectFileLoader(rulesServiceConfig, rulesServiceConfig.getProject()); 
          outputFileName = rulesServiceConfig.getProject();
        }
      }
      else
      {
        loader = new NdRulesProjectFileLoader(rulesServiceConfig, rulesServiceConfig.getProject()); 
        outputFileName = rulesServiceConfig.getProject();
      }
      
      // A loader factory that names a server manager leaves compilation to that manager. The
      // service is counted and switched to a serialized loader factory that carries the same id,
      // server manager name and deployment manager info, and its project setting is cleared.
      if ((rulesProjectLoaderFactory != null) && 
        (rulesProjectLoaderFactory.getServerManagerName() != null))
      {
        processedServices++;
        
        if (rulesServiceAgentFactoryFactory == null)
        {
          rulesServiceAgentFactoryFactory = 
            new NdRulesServiceAgentFactoryFactory(agentFactoryFactory.getJavaName());  
          rulesServiceConfig.setServiceAgentFactoryFactory(null);
          rulesServiceConfig.setRulesServiceAgentFactoryFactory(rulesServiceAgentFactoryFactory);
        }
        rulesServiceAgentFactoryFactory.setRulesProjectLoaderFactory(null);
        
        NdSerializedRulesProjectLoaderFactory srulesProjectLoaderFactory = 
          new NdSerializedRulesProjectLoaderFactory();
        srulesProjectLoaderFactory.setId(rulesProjectLoaderFactory.getId());
        srulesProjectLoaderFactory.setServerManagerName(rulesProjectLoaderFactory.getServerManagerName());
        srulesProjectLoaderFactory.setDeploymentManagerServiceInfoFactory(
          rulesProjectLoaderFactory.getDeploymentManagerServiceInfoFactory());
        rulesServiceAgentFactoryFactory.setSerializedRulesProjectLoaderFactory(srulesProjectLoaderFactory);
        rulesServiceConfig.setProject(null);        
      }    
      else
      {
        // For example, with project "rules/claims.adv" the output is "rules/claims.adb". With no
        // project, server file "app.server" and service index 2, it is "app_service_2.adb".
        outputFileName = outputFileName(projectName, outputFileName, i, "adb");
        // A relative name is joined to the service's base path for compilation, for example
        // "/data" and "claims.adb" give "/data/claims.adb". The save step below passes the base
        // path to the provider separately.
        String outputFilePath = resolveFilePath(rulesServiceConfig.getBaseFilePath(), outputFileName);
        

        // The extractor config reaches only repository-innovator loaders; other loaders ignore it.
        if (romExtractorConfig != null)
          if (loader instanceof NdRulesProjectPromInnovatorLoader)
            ((NdRulesProjectPromInnovatorLoader) loader).setRomExtractorConfig(romExtractorConfig);
        NdServerRulesAgent agent = 
          compileAgentFromLoader(outputFilePath, loader,
            listener, opts, isDebugging, isCompiledTrace, propertyMappingLevel,
            rulesServiceConfig.getJavaCompilerSelectOrder(), pm);
        
        // Code generation uses the first entry point config only, and needs its functional and id.
        // A missing piece returns false immediately, so later services are not compiled and no
        // configuration is written. On success processedServices is not incremented, so no
        // configuration is written in this mode.
        if (opts.isGenerateCodeEnabled())
        {
          NdServiceClientContextFactory serviceClientContextFactory = 
            rulesServiceConfig.getServiceClientContextFactory();
          NdDeployRulesServiceEntryPointConfig entryConfig = null;         
          if (serviceClientContextFactory != null)              
            entryConfig = 
              (NdDeployRulesServiceEntryPointConfig)serviceClientContextFactory.getServiceEntryPointConfig()[0];          
          if ((entryConfig == null) ||
            (entryConfig.getSrlInvocationFunctional() == null) ||              
            (entryConfig.getEntryPointId() == null))      
          {        
            listener.report(
              new ErrorDiagnostic(NdStrings.getMessage("OneEntryPointConfigRequired")));  
            return false;
          }            
          generateCode(agent, rulesServiceConfig.getName(), 
            entryConfig.getSrlInvocationFunctional().getSrlName(), 
            entryConfig.getSrlInvocationFunctional().getSrlReturnType(), 
            entryConfig.getSrlInvocationFunctional().getSrlArgumentType(), 
            entryConfig.getEntryPointId(), 
            rulesServiceConfig.getServiceCodeGeneratorConfig(), 
            fileProvider, 
            listener, opts, true);          
        }
        else
        {
          // For deploy rules client contexts, the compiled agent is wrapped in a script service
          // agent inside a local execution context, with a FixedServiceAdapter supplying only the
          // service id. The session id is the service index. Compiling the client context yields
          // external type descriptors, which are saved along with the agent.
          NdExternalTypeDescriptor[] serviceExtTypeDescs = null;
          NdServiceClientContextFactory serviceClientContextFactory = 
            rulesServiceConfig.getServiceClientContextFactory();
          if (serviceClientContextFactory instanceof NdDeployRulesServiceClientContextFactory)
          {
            NdDeployRulesServiceClientContextFactory rulesServiceClientContextFactory = 
              (NdDeployRulesServiceClientContextFactory)serviceClientContextFactory;
            
           
            NdDeployServiceClientContext serviceClientCtx = 
              (NdDeployServiceClientContext)rulesServiceClientContextFactory.newServiceClientContext(null);
            // The instance's class loading context is given to the client context before it
            // compiles, so types resolve the same way as for the agent.
            serviceClientCtx.setClassLoadingContext(getClassLoadingContext());
            serviceClientCtx.setServiceArgs(null);

            if (serviceClientCtx instanceof NdDeployRulesServiceClientContext)
            {
              NdDeployRulesServiceClientContext clientCtx = 
                (NdDeployRulesServiceClientContext)serviceClientCtx;
              
              NdScriptRulesServiceAgent serviceAgent = 
                new NdScriptRulesServiceAgent(agent);            
              
              NdServerId serverId = new NdServerId(serverConfig.getName());
              NdServiceId serviceId = new NdServiceId(serverId, rulesServiceConfig.getName());            
              NdService serviceAdapter = new FixedServiceAdapter(serviceId);                                 
              NdLocalServiceExecContext execContext = 
                 new NdLocalServiceExecContext(serviceAdapter, clientCtx);
              execContext.setServiceAgent(serviceAgent);         
              execContext.setSessionId(new NdServiceSessionId(i));
              
              serviceExtTypeDescs = clientCtx.compile(execContext);
            }
          } 
          // The provider resolves the output file against the service's base path; a null result
          // means no output is wanted and only an info diagnostic is reported.
          NdFileObject ndFileOutObject = 
            fileProvider.getFileForOutput(rulesServiceConfig.getBaseFilePath(), outputFileName);
          if (ndFileOutObject != null)
          {
            try
            {
              // Compile-only mode skips saveCompiled; the file object is still obtained and
              // closed, and the service is still rewritten to a serialized loader below.
              if (serializationMode != COMPILE_ONLY_MODE)
              agent.saveCompiled(
                ndFileOutObject.openOutputStream(), 
                serializationMode, 
                removeUnusedExternalClasses, 
                keepUnusedExplicitImports,
                serviceExtTypeDescs);          
            }
            finally
            {   
              // The size is whole kilobytes by integer division, for example 2047 bytes print as 1
              // KB. It runs in finally, so it is printed even when saving failed.
              if (NdSystemProperties.isCompileStatsEnabled())
                System.out.println("Agent serialization size = " + ndFileOutObject.getLength() / 1024L + " KBs.");
              
              ndFileOutObject.close();
            }              
          }
          else
          {
            listener.report(
              new InfoDiagnostic(
                NdStrings.formatMessageWith1Arg("NoOutputForCompilationSpecified", outputFilePath)));          
          }

          processedServices++;

          // A service whose agent factory was not a rules factory gets a new rules agent factory
          // with the same Java name. It replaces the generic one, so the serialized loader can be
          // attached.
          if (rulesServiceAgentFactoryFactory == null)
          {
            rulesServiceAgentFactoryFactory = 
              new NdRulesServiceAgentFactoryFactory(agentFactoryFactory.getJavaName());  
            rulesServiceConfig.setServiceAgentFactoryFactory(null);
            rulesServiceConfig.setRulesServiceAgentFactoryFactory(rulesServiceAgentFactoryFactory);
          }
          rulesServiceAgentFactoryFactory.setRulesProjectLoaderFactory(null);

          // The serialized loader records the mode used for saving. URL loaders get a project
          // rebuilt relative to the original URL and the serialized URL loader class. Every other
          // loader points at the output file name.
          NdSerializedRulesProjectLoaderFactory srulesProjectLoaderFactory = 
            new NdSerializedRulesProjectLoaderFactory();
          srulesProjectLoaderFactory.setSerializationMode(serializationMode);
          
          if (loader instanceof NdRulesProjectUrlLoader)
          {
            srulesProjectLoaderFactory.setProject(urlLoaderProjectName(outputFileName, rulesProjectLoaderFactory));
            srulesProjectLoaderFactory.setJavaName(SERIALIZED_RULES_PROJECT_URL_LOADER_CLASS);
          }
          else
            srulesProjectLoaderFactory.setProject(outputFileName);
          
          rulesServiceAgentFactoryFactory.setSerializedRulesProjectLoaderFactory(srulesProjectLoaderFactory);
          rulesServiceConfig.setProject(null);        
        }                    
      }
    }    
    
    // The rewritten configuration goes to the file name part of outputName, placed at the
    // provider's location. For example, "out/app_ser.server" is written as "app_ser.server". UTF-8
    // is used.
    if (processedServices > 0)
    {
      NdFileObject ndFileOutObject = fileProvider.getFileForOutput(null, fileNameOnly(outputName));
      if (ndFileOutObject != null)
      {
        try
        {
          NdServerConfigWriter.getDefaultServerConfigWriter().save(
            ndFileOutObject.openWriter(UTF8_ENCODING), serverConfig);          
        }
        finally
        {
          ndFileOutObject.close();
        }
        if (opts.isVerbose())
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith3Args("CompiledServerDeployment", serverName, outputName,
                "" + serializationMode)));          
      }
      else
      {
        listener.report(
          new InfoDiagnostic(
            NdStrings.formatMessageWith1Arg("NoOutputForConfigurationSpecified", outputName)));                                   
      }
    }
    else
    if (opts.isVerbose() && !opts.isGenerateCodeEnabled())
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith3Args("DidNotCompileServerDeployment", serverName, outputName,
            "" + serializationMode)));          
    
    return true;
  }    
  
  /**
   * Same as the overload with a context, passing null, which keeps the instance's class loading
   * context.
   */
  public void compileServerDeployment(String serverName, String outputName,
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, NoSuchMethodException, 
        IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
        IOException,
        NdSerializationException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    compileServerDeployment(serverName, outputName, null, serializationMode, 
      useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);
  }
  
  /**
   * Runs with a fresh default options object and no provider, so a standard provider is built from
   * the configuration; the console listener uses the instance's flags.
   */
  protected void compileInitialStateForServerDeployment(String serverName, 
    String outputName, String rulesEngineEntryPoint, boolean cloneSessions)
      throws NdLocalServerException, NdServerException, IOException
  {
    NdDiagnosticListener listener = 
      new ConsoleDiagnosticListener(isVerbose(), options.showWarnings());
    compileInitialStateForServerDeployment(
      new NdAdvisorProjectCompilerOptions(),
      null, listener, serverName, outputName, rulesEngineEntryPoint, cloneSessions);
  }
  
  /**
   * For each rules service, starts a synchronous stateful server on the configuration, runs the
   * optional entry point and saves the session state to a ".ser" file. It then attaches an
   * initial-state loader factory to the service and writes the configuration to outputName. The
   * configuration is always loaded from disk through NdLocalServer, even when a provider is
   * supplied.
   */
  protected void compileInitialStateForServerDeployment(NdAdvisorProjectCompilerOptions opts,
    NdFileProvider fileProvider, NdDiagnosticListener listener, String serverName, 
    String outputName, String rulesEngineEntryPoint, boolean cloneSessions)
      throws NdLocalServerException, NdServerException, IOException
  {
    if (opts.isVerbose())    
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith1Arg("InitializingServerDeployment", serverName))); 
    
    String projectName = new File(serverName).getName();
    
    NdServerConfig serverConfig = NdLocalServer.getConfig(serverName, null, classLoadingContext);    
    if (!(serverConfig instanceof NdRulesServerConfig))
      throw new IllegalArgumentException(
        NdStrings.formatMessageWith2Args(
          "NotRulesServerConfig", serverConfig.getName(), NdRulesServerConfig.class.getName())); 
    // Without a provider, a standard one is located at the first service's base path, or else at
    // the directory of the server file.
    if (fileProvider == null)
    {
      fileProvider = getStandardFileProvider();
      if (serverConfig.getServiceConfig()[0].getBaseFilePath() != null)
        fileProvider.setLocation(serverConfig.getServiceConfig()[0].getBaseFilePath());
      if (fileProvider.getLocation() == null)  
        fileProvider.setLocation(
          new File(new File(serverName).getCanonicalPath()).getParent());        
    }
    
    // The server factory is forced to the synchronous stateful class while the states are
    // generated. serverFactory keeps the original only when it differed, so it can be restored
    // before the configuration is written.
    NdServerFactory serverFactory = serverConfig.getServerFactory();
    if (serverFactory.getJavaName().equals(SYNCHRONOUS_STATEFUL_SERVER_CLASS))
      serverFactory = null;
    else
      serverConfig.setServerFactory(new NdServerFactory(SYNCHRONOUS_STATEFUL_SERVER_CLASS));
    
    int processedServices = 0;
    NdRulesServerConfig rulesServerConfig = (NdRulesServerConfig)serverConfig;
    NdRulesServiceConfig[] rulesServiceConfigs = rulesServerConfig.getRulesServiceConfig();
    for (int i = 0; i < rulesServiceConfigs.length; i++) 
    {     
      NdRulesServiceConfig rulesServiceConfig = rulesServiceConfigs[i];
      NdServiceAgentFactoryFactory agentFactoryFactory = rulesServiceConfig.getServiceAgentFactoryFactory();
      
      NdServiceSessionInitialStateFileLoaderFactory serviceSessionStateFileLoaderFactory = null;  
      NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;      
      NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory = null;  
      NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory = null;  
      
      String projectNameService = null;
      String outputFileName = null;
      String serviceName_ = null;
      
      boolean addToAgentFactory = false;
      
      if (rulesServiceConfig != null)
      {
        projectNameService = rulesServiceConfig.getProject();
        serviceName_ = rulesServiceConfig.getName();
      }     

      // The project name used for the state file comes from the loader factory, or else the
      // serialized loader factory, or else the service's project setting read above.
      if (agentFactoryFactory instanceof NdRulesServiceAgentFactoryFactory)
      {
        rulesServiceAgentFactoryFactory = (NdRulesServiceAgentFactoryFactory)agentFactoryFactory;
        rulesProjectLoaderFactory = rulesServiceAgentFactoryFactory.getRulesProjectLoaderFactory();
        serializedRulesProjectLoaderFactory = 
          rulesServiceAgentFactoryFactory.getSerializedRulesProjectLoaderFactory();
        if (rulesProjectLoaderFactory != null)
          projectNameService = rulesProjectLoaderFactory.getProject();
        else 
        if (serializedRulesProjectLoaderFactory != null)
          projectNameService = serializedRulesProjectLoaderFactory.getProject();
        else
        if (serviceSessionStateFileLoaderFactory != null)
          outputFileName = serviceSessionStateFileLoaderFactory.getFileName();
      }
      else
      if (rulesServiceAgentFactoryFactory == null)
      {
        // Services with a non-rules agent factory get a new rules agent factory with the same Java
        // name, attached after their state is generated.
        rulesServiceAgentFactoryFactory = 
            new NdRulesServiceAgentFactoryFactory(agentFactoryFactory.getJavaName());  
        addToAgentFactory = true;
      }
      
      // For example, project "rules/claims.adb" gives "rules/claims.ser", and the file name part
      // "claims.ser" is what is written and recorded. With no project, server "app.server" and
      // index 1, it gives "app_service_1.ser".
      if (outputFileName == null)
        outputFileName = outputFileName(projectName, projectNameService, i, "ser");

      String outputFileName_ = fileNameOnly(outputFileName);
      
      // Each service runs in its own server started and shut down inside generateInitialState,
      // against the configuration as changed so far.
      generateInitialState(serverConfig, fileProvider, 
        listener, opts, serviceName_, rulesEngineEntryPoint, outputFileName_); 
      
      processedServices++;              
      
      if (addToAgentFactory)
        rulesServiceConfig.setRulesServiceAgentFactoryFactory(rulesServiceAgentFactoryFactory);
      // The local starts as null, so every service receives a new initial-state loader factory
      // with the cloning flag and the written file name.
      if (serviceSessionStateFileLoaderFactory == null)
      {
        serviceSessionStateFileLoaderFactory = 
          new NdServiceSessionInitialStateFileLoaderFactory();
        serviceSessionStateFileLoaderFactory.setCloningEnabled(cloneSessions);
        serviceSessionStateFileLoaderFactory.setFileName(outputFileName_);
        rulesServiceAgentFactoryFactory.setServiceSessionInitialStateLoaderFactory(
          serviceSessionStateFileLoaderFactory); 
      }
    }       
    
    // Restores the original server factory, so the written configuration keeps it and only gains
    // the initial-state loader factories.
    if (serverFactory != null)
    {
      serverConfig.setServerFactory(serverFactory);
    }

    // The configuration goes to the file name part of outputName at the provider's location, as
    // UTF-8.
    if (processedServices > 0)
    {
      NdFileObject ndFileOutObject = fileProvider.getFileForOutput(null, fileNameOnly(outputName));
      if (ndFileOutObject != null)
      {
        try
        {
          NdServerConfigWriter.getDefaultServerConfigWriter().save(
            ndFileOutObject.openWriter(UTF8_ENCODING), serverConfig);          
        }
        finally
        {
          ndFileOutObject.close();
        }
        
        if (opts.isVerbose()) 
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith1Arg("InitialStateServerDeployment", outputName))); 
      }
      else
      {
        listener.report(
          new InfoDiagnostic(
            NdStrings.formatMessageWith1Arg("NoOutputForConfigurationSpecified", outputName)));                                   
      }
    }    
  }
  
  /**
   * Value type of the rule-source map: the server configuration and the name of the service that
   * references a rule source id.
   */
  static class ServiceCompileInfo
  {
    private NdServerConfig cfg;
    private String serviceName;
    
    public ServiceCompileInfo(NdServerConfig cfg, String serviceName)
    {
      this.cfg = cfg;
      this.serviceName = serviceName;
    }
    
    public NdServerConfig getServerConfig()
    {
      return cfg;
    }
    
    public String getServiceName()
    {
      return serviceName;
    }
  }
  
  /**
   * Loads a server configuration like compileServerDeploymentCore does, but without the
   * server-file-directory fallback for the provider location.
   */
  private NdServerConfig loadServerConfig(String serverName, NdFileProvider fileProvider) 
    throws NdServerException, IOException
  {
    NdServerConfig serverConfig = null;
    if (fileProvider == null)
    {
      serverConfig = NdLocalServer.getConfig(serverName, null, getClassLoadingContext()); 
      fileProvider = getStandardFileProvider();
      if (serverConfig.getServiceConfig()[0].getBaseFilePath() != null)
        fileProvider.setLocation(serverConfig.getServiceConfig()[0].getBaseFilePath());
    }
    if (serverConfig == null)
    {      
      NdFileObject ndInFileObject = fileProvider.getFileForInput(null, serverName);
      try
      {
        InputStream is = ndInFileObject.openInputStream();
        serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader(getClassLoadingContext()).load(is);
      }
      finally
      {
        ndInFileObject.close();
      }
    }    
    return serverConfig;
  }
  
  /**
   * Copies the Vector into an array, in the same order, for collectRuleSourceInfoFromNames.
   */
  private Hashtable collectRuleSourceInfo(Vector serverNames, NdFileProvider fileProvider) 
    throws NdServerException, IOException
  {
    String serverNamesArr[] = new String[serverNames.size()];
    serverNames.copyInto(serverNamesArr);
    return collectRuleSourceInfoFromNames(serverNamesArr, fileProvider);
  }
  
  /**
   * Maps each rule source id to the server and service that reference it. Only services with a
   * serialized loader factory that carries deployment manager info are mapped. An id referenced by
   * two services throws IllegalArgumentException naming both. For example, id "claims" in services
   * A and B gives an error, never two entries.
   */
  private Hashtable collectRuleSourceInfoFromNames(String[] serverNames, NdFileProvider fileProvider) 
    throws NdServerException, IOException
  {
    Hashtable mapping = new Hashtable();
    
    for (int i = 0; i < serverNames.length; i++) 
    {
      // Every server file must be a rules server configuration, or the whole collection fails
      // before anything is compiled.
      NdServerConfig serverConfig = loadServerConfig(serverNames[i], fileProvider);
      if (!(serverConfig instanceof NdRulesServerConfig))
        throw new IllegalArgumentException(
          NdStrings.formatMessageWith2Args(
            "NotRulesServerConfig", serverConfig.getName(), NdRulesServerConfig.class.getName())); 

      NdRulesServerConfig rulesServerConfig = (NdRulesServerConfig)serverConfig;
      NdRulesServiceConfig[] rulesServiceConfigs = rulesServerConfig.getRulesServiceConfig();
      for (int j = 0; j < rulesServiceConfigs.length; j++) 
      {     
        NdRulesServiceConfig rulesServiceConfig = rulesServiceConfigs[j];
        NdServiceAgentFactoryFactory agentFactoryFactory = rulesServiceConfig.getServiceAgentFactoryFactory();
        if (agentFactoryFactory instanceof NdRulesServiceAgentFactoryFactory)
        {
          NdRulesServiceAgentFactoryFactory serviceAgentFactoryFactory = 
              (NdRulesServiceAgentFactoryFactory)agentFactoryFactory;
          NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory =
            serviceAgentFactoryFactory.getSerializedRulesProjectLoaderFactory();
          if ((serializedRulesProjectLoaderFactory != null) &&
            (serializedRulesProjectLoaderFactory.getDeploymentManagerServiceInfoFactory() != null))
          {
            String rulesProjectId = serializedRulesProjectLoaderFactory.getId();
            ServiceCompileInfo existingCompileInfo = 
              (ServiceCompileInfo)mapping.get(rulesProjectId);
            if (existingCompileInfo != null)
              throw new IllegalArgumentException(
                NdStrings.formatMessageWithArray("RuleSourceIdAlreadyReferencedByAnotherService", 
                  new Object[]{rulesProjectId, 
                    rulesServiceConfig.getName(), serverConfig.getName(),
                    existingCompileInfo.getServiceName(), 
                    existingCompileInfo.getServerConfig().getName()})); 
            else
              mapping.put(rulesProjectId, new ServiceCompileInfo(serverConfig, rulesServiceConfig.getName()));
          }
        }
      }        
    }
    
    return mapping;
  }
  
  /**
   * Compile a deployment manager.
   * The deployment manager file specific as "deployment manager" named file the output of which will be a "serialized" form
   * of the same file specifying a deployment manager.
   * 
   * @param serverName The deployment manager file that specifies the deployment manager.  
   * @param serverNames The "server" files whose services reference the rule sources.
   * @param fileProvider File provider that acts as input and output resources, if null
   * then uses a default file provider.
   * @param listener Provides listener for diagnositcs, may be null in which case diagnostics
   * are ignored.
   * 
   * @throws com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerException
   */
  public void compileDeploymentManagerDeployment(String serverName, 
    String[] serverNames,
    NdFileProvider fileProvider, NdDiagnosticListener listener)  
      throws NdAdvisorProjectCompilerException
  {
    // The output name takes "_ser" before the extension. The mapping is collected before
    // compiling, so a duplicate or non-rules server throws IllegalArgumentException, which none of
    // the catches below handle, and it reaches the caller unwrapped.
    try
    {
      if (listener == null)
        listener = new NullDiagnosticListener();
      if (fileProvider == null)
        fileProvider = new DefaultFileProvider();

      String outputName = serverOutputFileName(serverName, SERIALISED_SERVER_CONFIG_SUFFIX);
      
      Hashtable mapping = collectRuleSourceInfoFromNames(serverNames, fileProvider);      
      compileDeploymentManagerCore(serverName, outputName, fileProvider, 
        listener, options, mapping);
    }
    catch(NdResourceException e)
    {
      reportAndRethrow(listener, e);  
    }
    catch(NdCompilationException cex )
    {
      if (listener != null)
      {
        cex.sortMessagesByLine();
        NdCompilationMessage[] msgs = cex.getMessages();

        for (int i = 0; i < msgs.length; i++)
          listener.report(new NdAdvisorProjectCompilerDiagnostic(msgs[i]));
      }            
      reportAndRethrow(listener, cex);                
    }
    catch(NoSuchMethodException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(IllegalAccessException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(InvocationTargetException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(ClassNotFoundException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(InstantiationException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(IOException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdSerializationException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdServerException e)
    {
      reportAndRethrow(listener, e);
    }
    catch(NdDeploymentManagerException e)
    {
      reportAndRethrow(listener, e);
    }    
  }

  /**
   * Compiles a deployment manager file from disk with console diagnostics. It copies per-call
   * settings into fresh options, exactly as the server deployment overload does, and swaps the
   * class loading context for the call.
   */
  public void compileDeploymentManagerDeployment(String serverName, 
    String outputName,
    Hashtable mapping,
    NdClassLoadingContext clContext, int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, NoSuchMethodException, 
        IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
        IOException,
        NdSerializationException, NdDeploymentManagerException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    NdDiagnosticListener listener = 
      new ConsoleDiagnosticListener(isVerbose(), options.showWarnings());
    
    //options used only for compileDeploymentManagerCore, use them instead
    //of 'options' in NdAdvisorProjectCompiler
    NdAdvisorProjectCompilerOptions opts = new NdAdvisorProjectCompilerOptions();
    opts.setSerializationMode(serializationMode);
    opts.setUseSystemScript(useSystemScript);
    opts.setRemoveUnusedExternalClassesEnabled(removeUnusedExternalClasses);
    opts.setKeepUnusedExplicitImportsEnabled(keepUnusedExplicitImports);
    opts.setGenerateCodeEnabled(options.isGenerateCodeEnabled());
    opts.setGenerateCodeFactory(options.getGenerateCodeFactory());
    opts.setCompiledTraceEnabled(options.isCompiledTraceEnabled());
    opts.setUseServerBuiltIns(options.useServerBuiltIns());
    opts.setNativeDebugInfoEnabled(options.isNativeDebugInfoEnabled());
    opts.setExternalNativeContainerEnabled(options.isExternalNativeContainerEnabled());
    opts.setExternalNativeContainerSourceIncluded(options.isExternalNativeContainerSourceIncluded());
    
    // A non-null context replaces the instance's for this call only; finally restores the previous
    // one even on failure.
    NdClassLoadingContext clctxOld = getClassLoadingContext();
    try
    {
      if (clContext != null)
        setClassLoadingContext(clContext);
      compileDeploymentManagerCore(serverName, outputName, null,
        listener, opts, mapping);
    }
    finally
    {
      setClassLoadingContext(clctxOld);
    }
  }  
  
  /**
   * Compiles every rule source named by a deployment manager configuration into one output file,
   * using the service mapped to that source. It then writes the configuration with the source
   * factories replaced by serialized ones: existing serialized factories first, then one new
   * factory per file written.
   */
  private void compileDeploymentManagerCore(String serverName, 
      String outputName,
      NdFileProvider fileProvider, NdDiagnosticListener listener, 
      NdAdvisorProjectCompilerOptions opts,
      Hashtable mapping)
    throws NdResourceException, NdCompilationException, NoSuchMethodException, 
      IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
      IOException,
      NdSerializationException, NdDeploymentManagerException, NdServerException,
      NdLocalServerException, NdServiceSessionException
  { 
    
    int serializationMode = opts.getSerializationMode();
    boolean useSystemScript = opts.useSystemScript();
    boolean removeUnusedExternalClasses = opts.isRemoveUnusedExternalClassesEnabled();
    boolean keepUnusedExplicitImports = opts.isKeepUnusedExplicitImportsEnabled();     
    
    // The context is captured once, so every rule source in this call loads with the same context.
    NdClassLoadingContext clctx = getClassLoadingContext();
    
    if (opts.isVerbose())    
      listener.report(
        new InfoDiagnostic(
          NdStrings.formatMessageWith3Args("CompilingDeploymentManagerDeployment", 
            serverName, outputName, "" + serializationMode)));
    
    NdDeploymentManagerConfig deploymentManagerConfig = null;
    // Without a provider, the configuration is loaded by file name and a standard provider is
    // located at its base path, or else at the directory of the configuration file.
    if (fileProvider == null)
    {      
      deploymentManagerConfig = 
        NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader().load(serverName);
      fileProvider = getStandardFileProvider();      
      if (deploymentManagerConfig.getBaseFilePath() != null)
        fileProvider.setLocation(deploymentManagerConfig.getBaseFilePath());
      if (fileProvider.getLocation() == null)  
        fileProvider.setLocation(
          new File(new File(serverName).getCanonicalPath()).getParent());        
    }    
    
    if (deploymentManagerConfig == null)
    {
      NdFileObject ndInObject = fileProvider.getFileForInput(null, serverName);
      try
      {
        InputStream is = ndInObject.openInputStream();
        deploymentManagerConfig = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader(
          getClassLoadingContext()).load(is);       
        // When read through a provider, a configuration without a base path inherits the
        // provider's location, so the output files land beside where it was read.
        if (deploymentManagerConfig.getBaseFilePath() == null)
         if (fileProvider.getLocation() != null)
           deploymentManagerConfig.setBaseFilePath(fileProvider.getLocation());
      }
      finally
      {
        ndInObject.close();
      }
    }
     
    // Plain loader factories come first, then innovator factories. The index i into this combined
    // list drives both the synthesized output names and the pairing with serialized factories
    // below. Each innovator factory must also be an NdRulesProjectLoaderFactory, because of the
    // casts that follow.
    Vector outputFileNames = new Vector();    
    Vector rulesProjectLoaderFactoriesToUse = new Vector();
    NdRulesProjectLoaderFactory[] rulesProjectLoaderFactories = 
      deploymentManagerConfig.getRulesProjectLoaderFactory();
    if (rulesProjectLoaderFactories != null)
      for (int i = 0; i < rulesProjectLoaderFactories.length; i++)
        rulesProjectLoaderFactoriesToUse.addElement(rulesProjectLoaderFactories[i]);
    NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactories = 
      deploymentManagerConfig.getRulesProjectInnovatorLoaderFactory();
    if (rulesProjectInnovatorLoaderFactories != null)
      for (int i = 0; i < rulesProjectInnovatorLoaderFactories.length; i++)
        rulesProjectLoaderFactoriesToUse.addElement(rulesProjectInnovatorLoaderFactories[i]);
        
    if (rulesProjectLoaderFactoriesToUse.size() > 0)
    {
      String projectName = new File(serverName).getName();

      for (int i = 0; i < rulesProjectLoaderFactoriesToUse.size(); i++) 
      { 
        // 1 when the factory maps all properties, else 0; no -1 default is used on this path.
        int propertyMappingLevel = 0;
        if (((NdRulesProjectLoaderFactory)rulesProjectLoaderFactoriesToUse.elementAt(i)).isMapAllPropertiesEnabled())
          propertyMappingLevel = 1;
        NdRulesProjectLoaderFactory rulesProjectLoaderFactoryToUse = 
          (NdRulesProjectLoaderFactory)rulesProjectLoaderFactoriesToUse.elementAt(i);
        String rulesProjectId = rulesProjectLoaderFactoryToUse.getId();

        NdRulesProjectLoader loader = 
          rulesProjectLoaderFactoryToUse.newRulesProjectLoader(deploymentManagerConfig);          

        if (romExtractorConfig != null)
          if (loader instanceof NdRulesProjectPromInnovatorLoader)
            ((NdRulesProjectPromInnovatorLoader) loader).setRomExtractorConfig(romExtractorConfig);
        
        String outputFileName = null;        
        // Only file loaders keep the factory's project as the output name; others get a
        // synthesized one. For example, "app.dm" at index 1 gives "app_service_1.adb".
        if (loader instanceof NdRulesProjectFileLoader)
          outputFileName = rulesProjectLoaderFactoryToUse.getProject();
        
        // This path always loads through the privileged loader, whatever the code generation
        // setting.
        NdProjectResource project = loadRulesProjectPrivileged(loader, clctx);
               
        if (opts.isVerbose())
          listener.report(          
            new InfoDiagnostic(
              NdStrings.formatMessageWith1Arg("ProcessingLoaderFactory", rulesProjectId)));
        
        // Every rule source must be referenced by a service in the given server files; otherwise
        // compilation stops with IllegalArgumentException naming the id.
        ServiceCompileInfo serviceCompileInfo =
          (ServiceCompileInfo)mapping.get(rulesProjectId);
        if (serviceCompileInfo == null)
          throw new IllegalArgumentException(
            NdStrings.formatMessageWith1Arg("NoServiceCompileInfoForRuleSource", rulesProjectId)); 
        
        // the order of generated output file entries must match that of the loaded factories
        // in case of url based project loaders, they have to be in sync as serialized url loader
        // factories have to take the sequence into account
        outputFileName = outputFileName(projectName, outputFileName, i, "adb");

        NdFileObject ndFileOutObject = fileProvider.getFileForOutput(
          deploymentManagerConfig.getBaseFilePath(), outputFileName);
        if (ndFileOutObject != null)
        {
          // The stream is opened before the try, so when opening fails the file object is not
          // closed by this block.
          OutputStream os = ndFileOutObject.openOutputStream();
          try
          {
            // Each rule source gets its own project compiler for the same product descriptor as
            // the agents compiled elsewhere, compiling against the mapped service's configuration.
            NdDeploymentManagerProjectCompiler compiler = 
              new NdDeploymentManagerProjectCompiler("nd.advisor.devutil");                                  
            compiler.compileDeploymentManagerProject(project, 
              propertyMappingLevel,
              loader.getId(), 
              serviceCompileInfo.getServerConfig(), serviceCompileInfo.getServiceName(), 
              os,
              serializationMode, useSystemScript,
              removeUnusedExternalClasses, keepUnusedExplicitImports);                    
          }
          finally
          {
            ndFileOutObject.close();
          }              
          
          // Recorded only after a successful write, so rule sources whose output file is null get
          // no serialized factory.
          outputFileNames.addElement(new OutputEntry(rulesProjectId, outputFileName));        
        }
        else
        {
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith1Arg("NoOutputForCompilationSpecified", outputFileName)));          
        }
      }
    }    
    
    if (outputFileNames.size() > 0)
    {
      NdSerializedRulesProjectLoaderFactory[] sprojectloaderFactories = 
        deploymentManagerConfig.getSerializedRulesProjectLoaderFactory();
      
      // A missing serialized factory array counts as empty, so the new factories alone form the
      // result.
      if (sprojectloaderFactories == null)
        sprojectloaderFactories = new NdSerializedRulesProjectLoaderFactory[0];
      
      NdSerializedRulesProjectLoaderFactory[] nprojectloaderFactories = 
        new NdSerializedRulesProjectLoaderFactory[outputFileNames.size()];
      for (int i = 0; i < outputFileNames.size(); i++)
      {
        nprojectloaderFactories[i] = new NdSerializedRulesProjectLoaderFactory();         
        
        // Entry i is paired with combined factory i. URL loaders get a project next to their
        // original URL and the serialized URL loader class; others point at the written file name.
        if ((rulesProjectLoaderFactoriesToUse.size() > 0) &&
          ((NdRulesProjectLoaderFactory)rulesProjectLoaderFactoriesToUse.elementAt(i)).
            getJavaName().equals(RULES_PROJECT_URL_LOADER_CLASS))
        {
          nprojectloaderFactories[i].setProject(
            urlLoaderProjectName(((OutputEntry)outputFileNames.elementAt(i)).getFileName(), 
              ((NdRulesProjectLoaderFactory)rulesProjectLoaderFactoriesToUse.elementAt(i))));                                          
          nprojectloaderFactories[i].setJavaName(SERIALIZED_RULES_PROJECT_URL_LOADER_CLASS);        
        }
        else
          nprojectloaderFactories[i].setProject(
              ((OutputEntry)outputFileNames.elementAt(i)).getFileName());                                    

        nprojectloaderFactories[i].setId(((OutputEntry)outputFileNames.elementAt(i)).getId());
        nprojectloaderFactories[i].setSerializationMode(serializationMode);
      }

      // The existing serialized factories keep their positions, and the new ones are appended
      // after them.
      NdSerializedRulesProjectLoaderFactory[] ntotalSProjectLoaderFactories
        = new NdSerializedRulesProjectLoaderFactory[sprojectloaderFactories.length + 
        nprojectloaderFactories.length];
      System.arraycopy(
        sprojectloaderFactories, 
        0, ntotalSProjectLoaderFactories, 
        0, 
        sprojectloaderFactories.length);
      System.arraycopy(
        nprojectloaderFactories, 
        0, ntotalSProjectLoaderFactories, 
        sprojectloaderFactories.length, 
        nprojectloaderFactories.length);

      // Both kinds of source factory are cleared, so the written configuration loads only
      // serialized projects.
      deploymentManagerConfig.setRulesProjectLoaderFactory(null);
      deploymentManagerConfig.setRulesProjectInnovatorLoaderFactory(null);
      
      deploymentManagerConfig.setSerializedRulesProjectLoaderFactory(
        ntotalSProjectLoaderFactories);
          
      // Written as UTF-8 to the file name part of outputName, at the provider's location.
      NdFileObject ndOutObject = fileProvider.getFileForOutput(null, fileNameOnly(outputName));
      if (ndOutObject != null)
      {
        try
        {
          NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter().save(
            ndOutObject.openWriter(UTF8_ENCODING), deploymentManagerConfig);          
        }
        finally
        {
          ndOutObject.close();
        }
        if (opts.isVerbose())
          listener.report(
            new InfoDiagnostic(
              NdStrings.formatMessageWith3Args(
                "CompilingDeploymentManagerDeployment", 
                serverName, outputName, "" + serializationMode)));          
      }
      else
      {
        listener.report(
          new InfoDiagnostic(
            NdStrings.formatMessageWith1Arg("NoOutputForConfigurationSpecified", outputName)));                                   
      }
    }
    else
    {
      // Nothing was written for any rule source, so the configuration file is left untouched.
      if (opts.isVerbose())
        listener.report(
          new InfoDiagnostic(
            NdStrings.formatMessageWith3Args("DidNotCompileDeploymentManagerDeployment", 
              serverName, outputName, "" + serializationMode)));          
    }
  }

  /**
   * Same as the overload with a context, passing null, which keeps the instance's class loading
   * context.
   */
  public void compileDeploymentManagerDeployment(String serverName, 
    String outputName,
    Hashtable mapping,
    int serializationMode, boolean useSystemScript,
    boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports)
      throws NdResourceException, NdCompilationException, NoSuchMethodException, 
        IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException,
        IOException,
        NdSerializationException, NdDeploymentManagerException, NdServerException,
        NdLocalServerException, NdServiceSessionException
  {
    compileDeploymentManagerDeployment(serverName, outputName, mapping, 
      null, serializationMode, useSystemScript, 
      removeUnusedExternalClasses, keepUnusedExplicitImports);
  }

  /**
   * Joins a relative fileName to basePath with one separator. For example, "/data" or "/data/"
   * with "app.adb" both give "/data/app.adb". A null base path, or an absolute fileName, is
   * returned unchanged.
   */
  private static String resolveFilePath(String basePath, String fileName)
  {
    String path = fileName;
    if (basePath != null && !new File(fileName).isAbsolute())
    {
      if (!basePath.endsWith(File.separator))
        fileName = File.separator + fileName;
      path = basePath + fileName;
    }
    return path;
  }

  /**
   * Returns the output file name for a service: derived from its project if one is
   * known, else from the configuration name and the service index.
   */
  private static String outputFileName(String configName, String projectName, int serviceIndex,
    String extension)
  {
    String result;
    if (projectName != null)
      result = defaultOutputFileName(projectName, extension);
    else
    {
      // The dot must be past the first character, so the extension is cut only from a name such as
      // "app.server", giving "app", and then "app_service_3.adb" for index 3.
      int idx = configName.lastIndexOf(".");
      String baseName = (idx > 0) ? configName.substring(0, idx) : configName;
      result = baseName + "_service_" + Integer.toString(serviceIndex) + "." + extension;
    }
    return result;
  }

  private static String defaultOutputFileName(String fileName, String extension)
  {
    // A null extension means the "adb" default, for example "claims.adv" with null gives
    // "claims.adb".
    if (extension == null)
      extension = DEFAULT_SERIALISED_PROJECT_FILE_EXTENSION;
    // The empty suffix only replaces the extension: "rules/claims.adv" becomes "rules/claims.adb",
    // and "claims" becomes "claims.adb".
    return createOutputFileName(fileName, "", "." + extension);
  }

  /**
   * A null extension keeps the original one, for example "app.server" with "_ser" gives
   * "app_ser.server".
   */
  private static String serverOutputFileName(String fileName, String suffix)
  {
    return createOutputFileName(fileName, suffix, null);
  }

  /**
   * Appends the suffix to the base name of the file, unless the base name already ends
   * with it, and replaces the extension when one is given.
   */
  public static String createOutputFileName(String fileName, String suffix, String extension)
  {
    int idx = fileName.lastIndexOf(".");
    String result;
    if (idx > 0)
    {
      String existingSuffix = null;
      String baseName = fileName.substring(0, idx);
      // The existing suffix runs from the last underscore of the base name. For example,
      // "app_ser.server" with "_ser" is returned unchanged, while "my_app.server" gives
      // "my_app_ser.server".
      int suffixIdx = baseName.lastIndexOf("_");
      if (suffixIdx > 0)
        existingSuffix = baseName.substring(suffixIdx);
      if (existingSuffix != null && suffix.equals(existingSuffix))
        result = fileName;
      else
        result = baseName + suffix + (extension == null ? fileName.substring(idx) : extension);
    }
    else
      result = fileName + suffix + (extension == null ? "" : extension);
    return result;
  }

  /**
   * Keeps only the last path element, for example "out/app_ser.server" gives "app_ser.server".
   */
  private static String fileNameOnly(String fileName)
  {
    return new File(fileName).getName();
  }

  /**
   * Places the serialized file next to the loader's project URL, or under the default
   * base URL when the project has no such location.
   */
  private String urlLoaderProjectName(String fileName, NdRulesProjectLoaderFactory factory)
  {
    String project = factory.getProject();
    String result;
    // A project not starting with "/" keeps its prefix up to the last slash. For example,
    // "repo/rules/app.adv" with "app.adb" gives "repo/rules/app.adb", and "app.adv" gives
    // "app.adb". A null project, or one starting with "/", falls back to DEFAULT_BASE_URL plus the
    // file name.
    if (project != null && project.indexOf("/") != 0)
      result = project.substring(0, project.lastIndexOf("/") + 1) + fileName;
    else
      result = DEFAULT_BASE_URL + fileName;
    return result;
  }

  /**
   * The type is matched without regard to case. Integer and double values that fail to parse print
   * a message and yield null, and so does an unknown type. Boolean parsing never fails: any value
   * other than "true", ignoring case, gives false. A null string value also yields null, which
   * generateCode treats as missing.
   */
  private Object parseOptionValue(String value, String type)
  {
    try
    {
      if (type.equalsIgnoreCase("integer"))
        return new Integer(value);
      if (type.equalsIgnoreCase("double"))
        return new Double(value);
      if (type.equalsIgnoreCase("boolean"))
        return new Boolean(value);
      if (type.equalsIgnoreCase("string"))
        return value;
      System.out.println(NdStrings.formatMessageWith1Arg("InvalidOptionType", type));
    }
    catch (NumberFormatException ex)
    {
      System.out.println(NdStrings.formatMessageWith2Args("InvalidOptionTypeValueCombinarion", value, type));
    }
    return null;
  }

  /**
   * Names accepted by main, and registered through ProjectCompilerArguments as allowed argument
   * names.
   */
  static final String ARG_JAVA = "-java", ARG_JAVA_COMPRESSED = "-javaCompressed",
    ARG_BLAZE = "-blaze", ARG_BLAZE_COMPRESSED = "-blazeCompressed",    
    ARG_NAME = "-name", ARG_DEPLOYMENT_MANAGER_OUT_NAME = "-deploymentManagerOutName",
    ARG_EXTENSION = "-extension",
    ARG_PROJECT = "-project", 
    ARG_DUMP_GENERATED = "-dumpGenerated",
    ARG_SERVER = "-server", ARG_DEPLOYMENT_MANAGER = "-deploymentManager",
    ARG_NOSYSTEM = "-nosystem", ARG_NOREDUCE = "-noreduce",    
    ARG_KEEP_EXPLICIT_IMPORTS = "-keepExplicitImports",
    ARG_VERBOSE = "-verbose",
    ARG_ENGINE_BUILTINS = "-engineBuiltins",
    ARG_INITIAL_STATE = "-INITIALSTATE",
    ARG_NO_PRECOMPILE = "-NOPRECOMPILE",
    ARG_CLONE_SESSIONS = "-CLONESESSIONS",
    ARG_ENTRYPOINT = "-ENTRYPOINT",
    ARG_NOWARN = "-nowarn",
    ARG_ENABLE_COMPILED_TRACE = "-enableCompiledTrace",
    ARG_JAR = "-jar",
    ARG_ASSEMBLY = "-assembly",
    ARG_INCLUDE_SOURCE = "-includeSource",
    ARG_NATIVE_DEBUG = "-nativeDebug",
    ARG_ENABLE_REMOTE_DEBUGGING = "-enableRemoteDebugging",
    ARG_GENERATE_CODE = "-generateCode",
    ARG_COMPILE_ONLY = "-compileOnly",
    ARG_HELP = "-help";
  
  /**
   * Accepts the base class's argument names plus this tool's own. The combined array is built once
   * in the static initializer, base names first.
   */
  static class ProjectCompilerArguments extends CompilerArguments
  {
    protected static final String ALLOWED_ARG_NAMES[];

    private static final String OWN_ARG_NAMES[] = 
    { 
      ARG_JAVA, 
      ARG_JAVA_COMPRESSED, ARG_BLAZE, ARG_BLAZE_COMPRESSED, ARG_NAME, 
      ARG_DEPLOYMENT_MANAGER_OUT_NAME, 
      ARG_EXTENSION, ARG_DUMP_GENERATED, 
      ARG_SERVER, ARG_DEPLOYMENT_MANAGER, ARG_NOSYSTEM, ARG_NOREDUCE, 
      ARG_KEEP_EXPLICIT_IMPORTS, 
      ARG_VERBOSE, ARG_ENGINE_BUILTINS, 
      ARG_INITIAL_STATE, ARG_NO_PRECOMPILE, ARG_CLONE_SESSIONS, ARG_ENTRYPOINT,
      ARG_NOWARN, ARG_ENABLE_COMPILED_TRACE, ARG_JAR, ARG_ASSEMBLY, ARG_INCLUDE_SOURCE,
      ARG_NATIVE_DEBUG, ARG_ENABLE_REMOTE_DEBUGGING,
      ARG_GENERATE_CODE, ARG_COMPILE_ONLY, ARG_HELP
    };

    static
    {
      ALLOWED_ARG_NAMES = new String[BASE_ARG_NAMES.length + OWN_ARG_NAMES.length];
      System.arraycopy(BASE_ARG_NAMES, 0, ALLOWED_ARG_NAMES, 0, BASE_ARG_NAMES.length);
      System.arraycopy(OWN_ARG_NAMES, 0, ALLOWED_ARG_NAMES, BASE_ARG_NAMES.length, 
        OWN_ARG_NAMES.length);
    }
    
    protected ProjectCompilerArguments() { super(); }
    
    protected ProjectCompilerArguments(String args[]) { super(args); }

    protected String[] getAllowedArgNames()
    {
      return ALLOWED_ARG_NAMES;
    }    
  }
  
  /**
   * Used by project loading and configuration reading; null is accepted and passed on to the calls
   * that take a context.
   */
  public void setClassLoadingContext(NdClassLoadingContext clContext)
  {
    classLoadingContext = clContext;
  }
  
  public NdClassLoadingContext getClassLoadingContext()
  {
    return classLoadingContext;
  }
  
  public static void main(String[] args)
  {
    // With no arguments at all the tool prints usage and exits with status 2.
    if(args.length < 1)
    {
      printUsage();
      System.exit(2);
    }
    
    ProjectCompilerArguments compilerArgs = new ProjectCompilerArguments(args);
    // Unrecognized extra arguments also print usage and exit 2.
    if(compilerArgs.getExtraArgs() != null)
    {
      printUsage();
      System.exit(2);
    }

    boolean useSystemScript_ = true;
    // 0: advisor project, 1: server deployment, 2: deployment manager,
    // 3: initial state only, 4: repository project
    int deploymentKind_ = 0;
    boolean removeUnusedExternalClasses_ = true;
    boolean keepExplicitImports_ = false;
    int noWarn_ = 0;
    boolean verbose_ = false;
    boolean enableCompiledTrace_ = false;
    boolean useServerBuiltIns_ = true;
    boolean nativeDebug_ = false;             
    boolean enableRemoteDebugging_ = false;             
    boolean jar_ = false;
    boolean assembly_ = false;
    boolean includeSource_ = false;
    boolean generateCode_ = false;
    String generateCodeFactory_ = null;
    
    String deploymentManagerOut_ = null;
    String project_ = null;
    String extension_ = null;
    int initiallStateCompile_ = 0;
    int precompile_ = 1;
    boolean clonesessions_ = false;
    String entrypoint_ = null;
    Vector server_ = new Vector(); 
    Vector output_ = new Vector();
    int serializationMode_;
    
    // Only one mode is used, in this precedence: compile-only, java, java compressed, blaze, blaze
    // compressed, with java as the default.
    if (compilerArgs.hasArg(ARG_COMPILE_ONLY))
      serializationMode_ = COMPILE_ONLY_MODE;
    else
      if (compilerArgs.hasArg(ARG_JAVA))
        serializationMode_ = JAVA_MODE;
      else
        if (compilerArgs.hasArg(ARG_JAVA_COMPRESSED))
          serializationMode_ = JAVA_COMPRESSED_MODE;
        else
          if (compilerArgs.hasArg(ARG_BLAZE))
            serializationMode_ = BLAZE_MODE;
          else
            if (compilerArgs.hasArg(ARG_BLAZE_COMPRESSED))
              serializationMode_ = BLAZE_COMPRESSED_MODE;
            else
              serializationMode_ = JAVA_MODE;
    // A Vector value adds each of its elements trimmed, and a single String value adds itself.
    if (compilerArgs.hasArg(ARG_NAME)) {
      Object o = compilerArgs.getArgValue(ARG_NAME);
      if (o instanceof Vector) { 
        Vector v = (Vector) o;
        for (int ii=0; ii<v.size(); ++ii)
          output_.addElement(((String)v.elementAt(ii)).trim());
      }
      else output_.addElement(((String)o).trim());
    }
    
    if (compilerArgs.hasArg(ARG_DEPLOYMENT_MANAGER_OUT_NAME))
      deploymentManagerOut_ = compilerArgs.getStringArg(ARG_DEPLOYMENT_MANAGER_OUT_NAME).trim();

    if (compilerArgs.hasArg(ARG_EXTENSION))
      extension_ = compilerArgs.getStringArg(ARG_EXTENSION).trim();

    // Only a value ending in ".adv", ignoring case, is taken as a project file, and it also
    // disables server built-ins. Any other value leaves project_ null, so the repository project
    // arguments are read later.
    if (compilerArgs.hasArg(ARG_PROJECT))
    {
      Object value = compilerArgs.getArgValue(ARG_PROJECT);
      if (value instanceof String)
      {
        String project = ((String)value).trim();
        if (project.toLowerCase().endsWith(".adv"))
        {
          project_ = project; // set advisor project since no rom connection properties set 
          useServerBuiltIns_ = false;
        }
      }
    }
    // dumpGenerated is a static field, so setting it here affects every instance in this process.
    if (compilerArgs.hasArg(ARG_DUMP_GENERATED))
      dumpGenerated = true;
  
    // Server files select server mode. A -deploymentManager argument, handled just below, still
    // switches to deployment manager mode and replaces project_.
    if (compilerArgs.hasArg(ARG_SERVER))  { 
      Object o = compilerArgs.getArgValue(ARG_SERVER);
      if (o instanceof Vector) { 
        Vector v = (Vector) o;
        for (int kk=0; kk<v.size(); ++kk)
          server_.addElement(((String)v.elementAt(kk)).trim());
      }
      else server_.addElement(((String)o).trim());
      if (deploymentKind_ != 2)
        deploymentKind_ = 1;
    }

    if (compilerArgs.hasArg(ARG_DEPLOYMENT_MANAGER))
    {
      project_ = compilerArgs.getStringArg(ARG_DEPLOYMENT_MANAGER).trim();
      deploymentKind_ = 2;
    }
    
    if (compilerArgs.hasArg(ARG_NOSYSTEM))
      useSystemScript_ = false;
    
    if (compilerArgs.hasArg(ARG_NOREDUCE))
      removeUnusedExternalClasses_ = false;
    
    if (compilerArgs.hasArg(ARG_KEEP_EXPLICIT_IMPORTS))
      keepExplicitImports_ = true;
    
    if (compilerArgs.hasArg(ARG_VERBOSE))
      verbose_ = true;
    
    if (compilerArgs.hasArg(ARG_ENGINE_BUILTINS))
      useServerBuiltIns_ = false;
    
    if (compilerArgs.hasArg(ARG_INITIAL_STATE))
      initiallStateCompile_ = 1;
    
    if (compilerArgs.hasArg(ARG_NO_PRECOMPILE))
      precompile_ = 0;
    
    if (compilerArgs.hasArg(ARG_CLONE_SESSIONS))
      clonesessions_ = true;
    
    if (compilerArgs.hasArg(ARG_ENTRYPOINT))
      entrypoint_ = compilerArgs.getStringArg(ARG_ENTRYPOINT).trim();
    
    if (compilerArgs.hasArg(ARG_NOWARN))
      noWarn_ = 1;
    
    if (compilerArgs.hasArg(ARG_ENABLE_COMPILED_TRACE))
      enableCompiledTrace_ = true;    
  
    // Under .NET support -jar is rejected, and without it -assembly is, each printing a message
    // and usage before exiting 2.
    if (compilerArgs.hasArg(ARG_JAR))
    {
      if (!NdDotNETLib.isDotNETSupportEnabled())
      {
        jar_ = true;
      }
      else
      {
        System.err.println(NdStrings.getMessage("JarNotSupportedOnDotNET"));
        printUsage();
        System.exit(2);
      }
    }
    
    if (compilerArgs.hasArg(ARG_ASSEMBLY))
    {
      if (NdDotNETLib.isDotNETSupportEnabled())
      {
        assembly_ = true;
      }
      else
      {
        System.err.println(NdStrings.getMessage("AssemblyNotSupportedJava"));
        printUsage();
        System.exit(2);
      }
    }
    
    // Including source forces jar_, which enables the external native container below.
    if (compilerArgs.hasArg(ARG_INCLUDE_SOURCE))
    {
      includeSource_ = true;
      jar_ = true; // include source works only with jar/assembly > hense set jar/assembly to true
    }

    if (compilerArgs.hasArg(ARG_NATIVE_DEBUG))
    {
      nativeDebug_ = true;
      // Under .NET support native debug also forces assembly output, which enables the external
      // native container.
      if (NdDotNETLib.isDotNETSupportEnabled())
        assembly_ = true; // native debug works only with assembly for .NET > hense set dll to true
    }    
    
    if (compilerArgs.hasArg(ARG_ENABLE_REMOTE_DEBUGGING))
      enableRemoteDebugging_ = true;   
    
    if (compilerArgs.hasArg(ARG_GENERATE_CODE))
    {
      generateCode_ = true;
      
      String generateCodeFactory = 
        compilerArgs.getStringArg(ARG_GENERATE_CODE);
      // The factory value is optional; an empty or missing value keeps the default code generator
      // factory.
      if ((generateCodeFactory != null) && (generateCodeFactory.length() > 0))
        generateCodeFactory_ = generateCodeFactory.trim();      
    }       
    
    // Help is checked only after every other argument is parsed, so a jar or assembly error on
    // that platform exits 2 before help is shown.
    if (compilerArgs.hasArg(ARG_HELP))
    {
      printUsage();
      System.exit(0);
    }

    Hashtable rcProjectProps = null;
    // When no project was set by -project or -deploymentManager, repository project arguments are
    // read. A non-empty result switches to repository mode even when server files were given, and
    // disables server built-ins.
    if (project_ == null)
    {
      try
      {
        rcProjectProps = compilerArgs.readProjectArguments();
      }
      catch (IllegalArgumentException ex)
      {
        System.out.println(ex.getMessage());
        printUsage();
        System.exit(2);
      }  
      if (rcProjectProps.size() > 0)
      {
        deploymentKind_ = 4;
        useServerBuiltIns_ = false;//don't set by command line, can be set by command file
      }
      else
        rcProjectProps = null;
    }
    
    // Advisor project and deployment manager modes both need project_, so without it the tool
    // prints usage and exits 2.
    if (((deploymentKind_ == 0) || (deploymentKind_ == 2)) && 
      (project_ == null))
    {
      printUsage();
      System.exit(2);
    }

    if ((deploymentKind_ == 0) || (deploymentKind_ == 4))
    {
      System.out.println();
      System.out.println(NdStrings.getMessage("WarningProjectOptionDeprecated"));
      System.out.println();
    }

    // Server mode with -INITIALSTATE and -NOPRECOMPILE becomes initial-state-only mode, which
    // skips compiling the servers.
    if ((deploymentKind_ == 1) && (initiallStateCompile_ != 0) && (precompile_ == 0))
      deploymentKind_ = 3;
    
    // Code generation is accepted only in server mode, after that conversion, so
    // initial-state-only runs reject it.
    if (generateCode_ && (deploymentKind_ != 1))
    {
      printUsage();
      System.exit(2);
    }

    // -NOPRECOMPILE, -ENTRYPOINT and -CLONESESSIONS are valid only together with -INITIALSTATE.
    if ((initiallStateCompile_ == 0) && ((precompile_ == 0) ||
      (entrypoint_ != null) ||
      (clonesessions_)))
    {
      printUsage();
      System.exit(2);        
    }

    //must be zero or same as number of servers
    if ((output_.size() > 0) && (output_.size() != server_.size()))
    {
      // The number of -name values must match the number of server files, for example two servers
      // with one name exit 2.
      System.out.println(NdStrings.getMessage("NumberOfOutputNamesMustEqualNumberOfServerConfigurations"));
      printUsage();
      System.exit(2);        
    }
    
    Vector servicesTateNames_ = new Vector();
    // With initial state enabled, the -name values become the state file names, and the compiled
    // configuration outputs fall back to default names.
    if ((initiallStateCompile_ != 0) && (output_.size() > 0))
    {
      servicesTateNames_ = (Vector)output_.clone();
      output_ = new Vector();
    }
    
    // Defaults: advisor mode names the output after the project, for example "app.adv" gives
    // "app.adb". Repository mode decides its name later. The other modes derive one name per
    // server, for example "app.server" gives "app_ser.server".
    if (output_.size() == 0)
      switch(deploymentKind_)
      {
        case 0:
          output_.addElement(defaultOutputFileName(project_, extension_));
          break;
        case 4:
          //handle below
          break;
        default:
          for (int i = 0; i < server_.size(); i++)
            output_.addElement(serverOutputFileName((String)server_.elementAt(i), 
              SERIALISED_SERVER_CONFIG_SUFFIX));  
          break;          
      }

    try
    {
      // Command-line flags are gathered into a single options object for one compiler instance;
      // jar or assembly enables the external native container.
      NdAdvisorProjectCompilerOptions opts = new NdAdvisorProjectCompilerOptions();
      opts.setGenerateCodeEnabled(generateCode_);
      opts.setGenerateCodeFactory(generateCodeFactory_);
      opts.setShowWarningsEnabled(noWarn_ == 0);
      opts.setVerbose(verbose_);
      opts.setCompiledTraceEnabled(enableCompiledTrace_);
      opts.setUseServerBuiltIns(useServerBuiltIns_);
      opts.setNativeDebugInfoEnabled(nativeDebug_);      
      opts.setRemoteDebuggingEnabled(enableRemoteDebugging_);
      opts.setExternalNativeContainerEnabled(jar_ || assembly_);
      opts.setExternalNativeContainerSourceIncluded(includeSource_);
      
      NdAdvisorProjectCompiler aprjc = new NdAdvisorProjectCompiler(opts);
      // The class loading context is scoped to the same product descriptor used for serialization
      // elsewhere in this file.
      aprjc.setClassLoadingContext(
        NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
          new ProductScope("nd.advisor.devutil"), null));
      switch(deploymentKind_)
      {
        case 0:
        {
          if (dumpGenerated)
            aprjc.dumpRulesFromFile(project_);   
          else
            aprjc.compileAdvisorProject(
              project_, (String)output_.elementAt(0), serializationMode_, useSystemScript_, removeUnusedExternalClasses_, keepExplicitImports_);
          break;
        }
        case 1:
        {
          // Each server is compiled, then its initial state is generated from the compiled
          // configuration just written, so that state file reads the serialized loaders. By
          // default the state configuration is named like "app_init.server".
          for (int i = 0; i < server_.size(); i++) 
          {
            aprjc.compileServerDeployment((String)server_.elementAt(i), (String)output_.elementAt(i),
            serializationMode_, useSystemScript_, removeUnusedExternalClasses_, keepExplicitImports_);            
            
            if (initiallStateCompile_ != 0)
            {
              String servicesStateFileName;
              if (servicesTateNames_.size() == 0)//default
                servicesStateFileName = serverOutputFileName((String)server_.elementAt(i), 
                  INIT_SUFFIX);  
              else
                servicesStateFileName = (String)servicesTateNames_.elementAt(i);
            
              aprjc.compileInitialStateForServerDeployment((String)output_.elementAt(i), servicesStateFileName, 
                entrypoint_, clonesessions_);  
            }                       
          }
          break;
        }
        case 2:
        {
          // Without -deploymentManagerOutName the output is the deployment manager file name with
          // "_ser" added. The rule source mapping is collected from the server files without a
          // provider.
          if (deploymentManagerOut_ == null)
            deploymentManagerOut_ = serverOutputFileName(project_, SERIALISED_SERVER_CONFIG_SUFFIX);
          aprjc.compileDeploymentManagerDeployment(project_, deploymentManagerOut_, 
            aprjc.collectRuleSourceInfo(server_, null), 
            serializationMode_, useSystemScript_, removeUnusedExternalClasses_, keepExplicitImports_);
          break;
        }
        case 3:
        {
          // Initial state is generated straight from each server file. By default it is named with
          // "_init", for example "app.server" gives "app_init.server".
          for (int i = 0; i < server_.size(); i++) 
          {
            String outputFName;
            if (servicesTateNames_.size() == 0)//default
              outputFName = serverOutputFileName((String)server_.elementAt(i), 
                INIT_SUFFIX);  
            else
              outputFName = (String)servicesTateNames_.elementAt(i);
            aprjc.compileInitialStateForServerDeployment((String)server_.elementAt(i), outputFName, 
                entrypoint_, clonesessions_);  
          }          
          break;
        }
        case 4:
        {
          // A project argument error, a missing directory or a missing name each print a message
          // and exit 2 before any connection is made.
          if (compilerArgs.hasProjectError())
          {
            String projectError = compilerArgs.getProjectError();
            System.out.println(projectError);
            System.exit(2);
          }
          String projectDir = compilerArgs.getProjectDirectory();
          if (projectDir == null)
          {
            System.out.println(NdStrings.getMessage("ErrorProjectDirectoryNotSpecified"));
            System.exit(2);
          }            
          String promName = compilerArgs.getProjectName();
          if (promName == null)
          {
            System.out.println(NdStrings.getMessage("ErrorProjectNameNotSpecified"));
            System.exit(2);
          }
          
          // The exported project is dumped or compiled. Its default output name comes from the
          // exported project's location, with the -extension value if one was given.
          NdProjectResource sourceProject = aprjc.exportRomProject(rcProjectProps, projectDir, promName, null);

          if (dumpGenerated)
          {              
            aprjc.dumpRules(sourceProject);
            break;
          }
          
          String outputName = null;
          if (output_.size() == 0)
            outputName = defaultOutputFileName(sourceProject.getLocation(), extension_);
          else
            outputName = (String)output_.elementAt(0);            
          aprjc.compileAdvisorProject(
            promName, sourceProject, outputName, serializationMode_, useSystemScript_, removeUnusedExternalClasses_, keepExplicitImports_);                        
          break;
        }
        default:
          printUsage();
          System.exit(2);
          break;
      }
    }
    catch(NdCompilationException ex)
    {
      System.err.println();
      System.err.println((NdStrings.getMessage("CompilationException"))+"\n"+ex.fullMessage());
      
      if(NdSystemProperties.isDebugModeEnabled())
        NdWrappedExceptionSupport.printStackTrace(ex);
      System.exit(4);
    }
    catch(IllegalArgumentException ex)
    {
      String message = ex.getMessage();
      if (message != null && message.length() > 0)
      {
        System.err.println();
        System.err.println(NdStrings.getMessage("Exception"));
        System.err.println(message);
      }
      else
        System.err.println((NdStrings.getMessage("Exception"))+"\n"+ NdWrappedExceptionSupport.toString(ex));
      
      if(NdSystemProperties.isDebugModeEnabled())
        NdWrappedExceptionSupport.printStackTrace(ex);
      System.exit(4);
    }
    catch(Exception ex)
    {
      System.err.println();
      System.err.println(NdStrings.getMessage("Exception")+"\n"+ NdWrappedExceptionSupport.toString(ex));
      System.err.println(NdStrings.getMessage("Cause")+"\n"+ 
        NdWrappedExceptionSupport.toString(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex)));
      
      if(NdSystemProperties.isDebugModeEnabled())
        NdWrappedExceptionSupport.printStackTrace(ex);
      System.exit(4);
    }
    catch(Error err)
    {
      System.err.println();
      System.err.println(NdStrings.getMessage("Error") +"\n"+ NdWrappedExceptionSupport.toString(err));
      
      if(NdSystemProperties.isDebugModeEnabled())
        NdWrappedExceptionSupport.printStackTrace(err);
      throw err;
    }
  }

  /**
   * Compiles a server deployment with default settings, writing the serialized
   * configuration under a name derived from outputBaseName.
   */
  public static void compileServerDeployment(String outputBaseName, String serverName) throws Exception
  {
    String outputName = null;
    String serverFileName = null;
    // For example, "deploy/app" gives "deploy/app_ser.server", and "app.out" gives
    // "app_ser.server". A null base name leaves outputName null.
    if (outputBaseName != null)
      outputName = createOutputFileName(outputBaseName.trim(), SERIALISED_SERVER_CONFIG_SUFFIX, ".server");
    if (serverName != null)
      serverFileName = serverName.trim();
    try
    {
      NdAdvisorProjectCompilerOptions opts = new NdAdvisorProjectCompilerOptions();
      opts.setGenerateCodeEnabled(false);
      opts.setGenerateCodeFactory(null);
      opts.setShowWarningsEnabled(true);
      opts.setVerbose(false);
      opts.setCompiledTraceEnabled(false);
      opts.setUseServerBuiltIns(true);
      opts.setNativeDebugInfoEnabled(false);
      opts.setExternalNativeContainerEnabled(false);
      opts.setExternalNativeContainerSourceIncluded(false);
      
      NdAdvisorProjectCompiler aprjc = new NdAdvisorProjectCompiler(opts);
      aprjc.setClassLoadingContext(
        NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
          new ProductScope("nd.advisor.devutil"), null));
      // Java serialization, system script on, unused external classes removed, explicit imports
      // not kept, and the instance's context, since none is passed.
      aprjc.compileServerDeployment(serverFileName, outputName, null, JAVA_MODE, true, true, false);
    }
    catch(NdCompilationException ex)
    {
      // A compilation failure surfaces only as a message carrying the error count; other failures
      // keep only their message text.
      throw new Exception(NdStrings.formatMessageWith1Arg("CompileErrorMessage", "" + ex.getErrorCount()));
    }
    catch(IllegalArgumentException ex)
    {
      throw new Exception(ex.getMessage());
    }
    catch(Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
  }
  
  /**
   * Supplies just the service id to the local execution context used when compiling client
   * contexts. Every session operation does nothing, and those with a result return null.
   */
  private static class FixedServiceAdapter implements NdService
  {
    private NdServiceId serviceId;
    
    public FixedServiceAdapter(NdServiceId serviceId)
    {
      this.serviceId = serviceId;
    }
    
    @Override
    public NdServiceSessionId createServiceSession(NdServiceClientContext clientCtx) throws NdServiceException
    {
      return null;
    }
    
    @Override
    public NdServiceSessionId loadServiceSession(NdServiceClientContext clientCtx) throws NdServiceException
    {
      return null;
    }

    @Override
    public void activateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
    }
    
    @Override
    public NdServiceSessionId invokeServiceSession(
      NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
      return null;
    }

    @Override
    public void passivateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
    }

    @Override
    public void storeServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
      
    }

    @Override
    public void terminateServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
      
    }

    @Override
    public void abortServiceSession(NdServiceSessionId sessionId) throws NdServiceSessionException, NdServiceException
    {
      
    }

    @Override
    public NdServiceId getServiceId()
    {
      return serviceId;
    }
    
  }
  
  /**
   * Pairs a rule source id with the file its compiled project was written to, so serialized loader
   * factories can be built in the same order.
   */
  private static class OutputEntry
  {
    private String id;
    private String fileName;
    
    OutputEntry(String id, String fileName)
    {
      this.id = id;
      this.fileName = fileName;
    }
    
    public String getId()
    {
      return id;
    }
    
    public String getFileName()
    {
      return fileName;
    }
  }
  
  private static void printUsage()
  {
    // Under .NET support the usage line shows the bare tool name instead of the java command with
    // the class name.
    String applicationClass = "java " + NdAdvisorProjectCompiler.class.getName();
    
    if (NdDotNETLib.isDotNETSupportEnabled())
      applicationClass = "NdAdvisorProjectCompiler";
    
    System.out.println(
      NdStrings.formatMessageWith1Arg("UsageProjectCompilerArgs", applicationClass));
  }

  /**
   * Prints to standard output. In verbose mode it shows info, and also warnings when they are
   * enabled. In non-verbose mode with warnings enabled it shows every type, including info. Errors
   * are always shown with their plain message. For example, verbose off and warnings off prints
   * only errors.
   */
  private class ConsoleDiagnosticListener implements NdDiagnosticListener
  {
    private boolean verbose;
    private boolean showWarnings;
    
    public ConsoleDiagnosticListener(boolean verbose, boolean showWarnings)
    {
      this.verbose = verbose;
      this.showWarnings = showWarnings;
    }
    
    @Override
    public void report(NdDiagnostic diagnostic)
    {
      String log = null;
      if (verbose)
      {
        if (diagnostic.getType() == 3) // info
          log = getDiagnosticText(diagnostic);
        else
        if (diagnostic.getType() == 2) // warning
        {
          if (showWarnings)
            log = getDiagnosticText(diagnostic);
        }
      }
      else
        if (showWarnings)
          log = getDiagnosticText(diagnostic);
      
      // This runs after the filtering above, so an error replaces any full message with the short
      // one and is printed even when nothing else would be.
      if (diagnostic.getType() == 1) // error
          log = diagnostic.getMessage();
      
      if (log != null)
        System.out.println(log);
    }
    
    /**
     * Compiler diagnostics carry a full message; every other diagnostic prints its plain message.
     */
    private String getDiagnosticText(NdDiagnostic diagnostic)
    {
      if (diagnostic instanceof NdAdvisorProjectCompilerDiagnostic)
        return ((NdAdvisorProjectCompilerDiagnostic)diagnostic).getFullMessage();
      else
        return diagnostic.getMessage();
    }
  }
  
  /**
   * Holds the text and a numeric type: 1 for errors (also used by ExceptionDiagnostic), 2 for
   * warnings and 3 for info, matching the tests in ConsoleDiagnosticListener.
   */
  private class DiagnosticBase implements NdDiagnostic
  {
    private String text;
    private int type;
    
    public DiagnosticBase(String text, int type)
    {
      this.text = text;
      this.type = type;
    }
    
    @Override
    public int getType()
    {
      return type;
    }

    @Override
    public String getMessage()
    {
      return text;
    }    
  }
  
  private class InfoDiagnostic extends DiagnosticBase
  {
    public InfoDiagnostic(String text)
    {
      super(text, 3);
    }
  }
  
  private class WarningDiagnostic extends DiagnosticBase
  {
    public WarningDiagnostic(String text)
    {
      super(text, 2);
    }
  }
  
  private class ErrorDiagnostic extends DiagnosticBase
  {
    public ErrorDiagnostic(String text)
    {
      super(text, 1);
    }
  }  

  private class ExceptionDiagnostic extends DiagnosticBase
  {
    public ExceptionDiagnostic(String text)
    {
      super(text, 1);
    }
  } 
  
  /**
   * Discards every diagnostic; it is used when callers pass a null listener.
   */
  private class NullDiagnosticListener implements NdDiagnosticListener
  {
    public NullDiagnosticListener()
    {
    }
    
    @Override
    public void report(NdDiagnostic diagnostic)
    {
    }
  }  

  /**
   * Delegates the location and input lookups to a standard provider, but returns null for every
   * output file and listing. Output steps that use it therefore report that no output was
   * specified instead of writing.
   */
  private class DefaultFileProvider implements NdFileProvider
  {
    private String location;
    private NdFileProvider delegate = new NdFileProviderFactory().createFileProvider();

    public DefaultFileProvider()
    {
    }

    @Override
    public void setLocation(String location) throws IOException
    {
      delegate.setLocation(location);
    }

    @Override
    public String getLocation()
    {
      return delegate.getLocation();
    }

    @Override
    public NdFileObject getFileForInput(String path, String name) throws IOException
    {
      return delegate.getFileForInput(path, name);
    }

    @Override
    public NdFileObject getFileForOutput(String path, String name)
    {
      return null;//always return null
    }

    public NdFileObject[] list(String path)
    {
      return null;//always return null
    }
  }

  /**
   * Loads a rules project by extracting it from an in-memory repository project instead of opening
   * a connection by name. Its id is fixed at construction and setId ignores changes. hasChanged
   * always reports false.
   */
  private static class PromRulesProjectLoader extends NdRulesProjectPromInnovatorLoader
  {
    private String id;
    private NdPromRulesProject rulesProject;

    public PromRulesProjectLoader(NdPromRulesProject rulesProject, String id)
    {
      // The base class gets a fresh service config, the id twice, and null for its last argument.
      super(new NdServiceConfig(), id, id, null);
      this.id = id;
      this.rulesProject = rulesProject;
    }

    @Override
    public NdProjectResource getRulesProject(NdClassLoadingContext clctx)
    {
      NdProjectResource projectResource = null;

      try
      {
        projectResource = extractRulesProject(rulesProject, clctx);
      }
      catch (NdRomException e)
      {
        // getRulesProject declares no checked exceptions here, so a repository failure is rethrown
        // wrapped in the compiler's unchecked runtime exception type.
        throw new NdAdvisorProjectCompilerRuntimeException(e);
      }
      return projectResource;
    }

    @Override
    public String getId()
    {
      return id;
    }

    @Override
    public void setId(String id)
    {
    }

    @Override
    public boolean hasChanged()
    {
      return false;
    }
  }

  private boolean remoteDebuggingEnabled = false;
  private boolean nativeTraceEnabled = false;  
  
  /**
   * Shared by every compile that uses the instance settings; the constructor stores the caller's
   * object itself.
   */
  private NdAdvisorProjectCompilerOptions options;
  
  /**
   * Static and set only from main, so it is shared by all instances in the process.
   */
  private static boolean dumpGenerated = false;    
  
  /**
   * Null until set; several paths pass it to loaders and configuration readers as it is.
   */
  private NdClassLoadingContext classLoadingContext;
  
  /**
   * Null by default, in which case repository-innovator loaders keep their own extractor settings.
   */
  private NdRomExtractorConfig romExtractorConfig;
  
  /**
   * Added before the extension of compiled server and deployment manager configuration names by
   * createOutputFileName.
   */
  public static final String SERIALISED_SERVER_CONFIG_SUFFIX = "_ser";
  public static final String DEFAULT_SERIALISED_PROJECT_FILE_EXTENSION = "adb";
  public static final String DEFAULT_SERVER_FILE_EXTENSION = "server";
  
  private static final String INIT_SUFFIX = "_init";
  private static final String SER_SUFFIX = "ser";
  
  /**
   * Compile-only mode compiles services but skips saveCompiled in compileServerDeploymentCore; the
   * other modes are passed on to saveCompiled as they are.
   */
  private static final int COMPILE_ONLY_MODE =
    0;
  private static final int JAVA_MODE =
    1;
  private static final int JAVA_COMPRESSED_MODE =
    2;
  private static final int BLAZE_MODE =
    3;
  private static final int BLAZE_COMPRESSED_MODE =
    4;    
  
  /**
   * Compared with the configuration's server factory Java name, to decide whether initial state
   * generation must replace and then restore it.
   */
  private static final String SYNCHRONOUS_STATEFUL_SERVER_CLASS =
    "com.quarilix.server.deploy.NdSynchronousStatefulServer";
  
  /**
   * Set as the Java name of serialized factories that replace URL project loaders, identified by
   * RULES_PROJECT_URL_LOADER_CLASS or by loader type.
   */
  private static final String SERIALIZED_RULES_PROJECT_URL_LOADER_CLASS =
    "com.quarilix.server.rules.NdSerializedRulesProjectUrlLoader";    

  private static final String RULES_PROJECT_URL_LOADER_CLASS =
    "com.quarilix.server.rules.NdRulesProjectUrlLoader";        
  
  /**
   * Prefix for serialized URL loader projects when the original project has no usable directory
   * part.
   */
  private static final String DEFAULT_BASE_URL = 
    "http://localhost/";
  /**
   * Encoding name passed to openWriter whenever a configuration file is written.
   */
  private static final String UTF8_ENCODING = "UTF8";  
}
