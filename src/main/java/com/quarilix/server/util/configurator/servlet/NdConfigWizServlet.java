/*
 * Runs a multi-page HTML wizard that builds a rules server deployment configuration and writes it
 * to a file. doPost dispatches on the posted "currentPage" value to one handler per page: file
 * entry, navigation, server, service, entry point and error. Most handlers look up the NdUISession
 * named by "sessionId", copy form fields into that session's user server, service or entry-point
 * config, and render the next page through one of the templates built in init. List-box buttons
 * are recognized by parameter-name prefixes and become array edits (move, remove, add, replace) on
 * mapping classes, argument types or enabler context ids. Before a save, blank optional parts of
 * every entry point are set to null, and the session is dropped once the file is written.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.engines.rules.interf.NdSrlObjectFactory;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.deploy.NdDeployServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.util.NdWrappedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NdConfigWizServlet extends HttpServlet implements NdConfigWizConstants {
  /**
   * Shared by every instance of this class and read only through the synchronized nextSessionId,
   * so ids run "1", "2", ... without repeats for as long as the class stays loaded.
   */
  private static int                          sessionCounter = 1;
  /**
   * Page renderers, one per wizard page, built once in init from the webpages directory and the
   * properties file; each handler picks one to write its response.
   */
  private NdServerHTMLTemplate          serverTemplate;
  private NdServiceHTMLTemplate         serviceTemplate;
  private NdEntryPointHTMLTemplate      entryPointTemplate;
  private NdCompleteHTMLTemplate        completeTemplate;
  private NdErrorHTMLTemplate           errorTemplate;
  private NdFileEntryHTMLTemplate       fileEntryTemplate;
  /**
   * Holds the wizard sessions by id; created in init, so no request may be handled before init has
   * completed.
   */
  private NdUISessionMgr                sessionMgr;
  /**
   * Canonical parent of the web application root, set in init; the properties file and the
   * webpages and defconfig directories are all resolved beneath it.
   */
  private String baseDir;
    
  private static final String UTF8_ENCODING = "UTF8";
  
  /**
   * Integer.parseInt throws NumberFormatException for null as well as for non-numeric or
   * out-of-range text, so "4" gives 4 while null, "", "abc" and "99999999999" all give _default.
   */
  private int parseIntOrDefault (String _string, int _default) {
    int returnVal;
    
    try {
      returnVal = Integer.parseInt (_string);
    } catch (NumberFormatException _e) {
      returnVal = _default;
    }
    
    return returnVal;
  }

  /**
   * Only null and the zero-length string count as empty; a string of spaces does not.
   */
  private boolean isEmpty (String _s) {
    if (_s == null || _s.length() == 0)
      return true;
    else
      return false;
  }

  /**
   * A zero-length array is treated the same as null, so the "new String[] {}" placeholders created
   * elsewhere count as empty.
   */
  private boolean isEmptyArray (Object[] _arr) {
    if (_arr == null || _arr.length == 0)
      return true;
    else
      return false;
  }

  
  /**
   * A functional is blank only when name, return type and argument types are all empty; one that
   * has argument types but no name is still kept.
   */
  private boolean isEmptyFunctional (NdSrlFunctional _func) {
    
    if (_func == null || (isEmpty(_func.getSrlName()) && isEmpty(_func.getSrlReturnType()) && isEmptyArray(_func.getSrlArgumentType())))
      return true;
    else
      return false;
  }
  
  /**
   * Blank when there is no class name and no constructor argument types; the initializer
   * functional of an arguments factory is judged separately by the caller.
   */
  private boolean isEmptyObjectFactory (NdSrlObjectFactory _of) {
    
    if (_of == null || (isEmpty(_of.getSrlClass()) && isEmptyArray(_of.getSrlConstructorArgumentType())))
      return true;
    else
      return false;
  }

  /**
   * The arguments factory is checked as an object factory first (class and constructor types) and
   * then through its initializer functional; a null initializer counts as blank, so a factory left
   * with class "" and no initializer is dropped.
   */
  private boolean isEmptyArgumentsObjectFactory (NdSrlArgumentsObjectFactory _aof) {
    if (_aof == null || (isEmptyObjectFactory(_aof) && isEmptyFunctional(_aof.getSrlObjectInitializerFunctional())))
      return true;
    else
      return false;
  }
  
  /**
   * Nulls every optional part of an entry point that the form left blank, so the saved config
   * keeps only parts the user filled in. A mapping-class array is dropped only when it has zero
   * entries; an array holding blank strings stays.
   */
  private void clearEmptyEntryPointSettings (NdDeployRulesServiceEntryPointConfig _epc) {
    if (_epc.getSrlMappingClass() != null && _epc.getSrlMappingClass().length == 0)
      _epc.setSrlMappingClass(null);
    
    // The form setters write "" rather than null for blank fields, which is what lets these
    // emptiness checks recognize untouched parts.
    if (_epc.getSrlArgumentsObjectFactory() != null && isEmptyArgumentsObjectFactory(_epc.getSrlArgumentsObjectFactory()))
      _epc.setSrlArgumentsObjectFactory(null);

    if (_epc.getSrlResultExtractorFunctional() != null && isEmptyFunctional(_epc.getSrlResultExtractorFunctional()))
      _epc.setSrlResultExtractorFunctional(null);

    if (_epc.getSrlResultObjectFactory() != null && isEmptyObjectFactory(_epc.getSrlResultObjectFactory()))
      _epc.setSrlResultObjectFactory(null);

    if (_epc.getSrlInvocationFunctional() != null && isEmptyFunctional(_epc.getSrlInvocationFunctional()))
      _epc.setSrlInvocationFunctional(null);

  }
  
  /**
   * Precondition: the service's client context factory and its entry-point array must be non-null,
   * since both are dereferenced without checks.
   */
  private void clearEmptyEntryPoints (NdDeployRulesServiceConfig _sc) {
    NdDeployRulesServiceEntryPointConfig[] epcs = _sc.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
    for (int i = 0; i < epcs.length; ++i)
      clearEmptyEntryPointSettings(epcs[i]);
  }
  
  /**
   * Walks every service of the server config and cleans each of its entry points in place.
   */
  private void clearEmptyServiceConfigs (NdDeployRulesServerConfig _sc) {
    NdDeployRulesServiceConfig[] scs = _sc.getDeployRulesServiceConfig();
    for (int i = 0; i < scs.length; ++i)
      clearEmptyEntryPoints(scs[i]);
  }
  
  /**
   * Strips blank parts, saves the session's config to the session's config file and returns an
   * HTML summary for the completion page; any NdServerException from the writer becomes
   * FILE_WRITE_ERROR with recovery to the file-entry page.
   */
  private String saveServerConfig (HttpServletResponse _response, NdUISession _session) throws IOException, NdConfigWizException {
    NdUIUserServer userServer;
    String configFileName;
    String savedFileName = null;
    NdDeployRulesServerConfig config;
    
    configFileName = null;
    userServer = _session.getUserServer();
    configFileName = _session.getServerConfigFile();
    
    config = userServer.getServerConfig();

    // The clean-up mutates the session's own config object, so the blank parts are gone from the
    // session as well as from the file.
    clearEmptyServiceConfigs(config);
    
    try {
      savedFileName = NdServerConfigWriter.getDefaultServerConfigWriter().save(configFileName, config);
    } catch (NdServerException _e) {
      throw new NdConfigWizException(NdConfigWizException.FILE_WRITE_ERROR, NdConfigWizException.RECOVER_FILE_ENTRY, _e);
    }
    // Only the name returned by the writer is passed through htmlify; the requested file name goes
    // into the message as it is.
    return NdStrings.format("ConfigFileSummaryMsg", configFileName, NdHTMLFormItem.htmlify(savedFileName));
  }
  
  /**
   * Copies the server page's fields into the user server and then pushes the threading,
   * inline-resetter and environment choices down to every service. Checkboxes post a parameter
   * only when ticked, so a missing "nonThreaded" means threaded and a present "useInlineResetter"
   * means inline.
   */
  private void applyServerFromRequest (HttpServletRequest _request, NdUIUserServer _userServer) throws NdConfigWizException {
    String nonThreaded;
    String inlineResetter;
    String deploymentEnvironment;
    boolean isThreaded;
    boolean useInline;
    
    deploymentEnvironment = _request.getParameter("deploymentEnvironment");
    nonThreaded = _request.getParameter("nonThreaded");
    inlineResetter = _request.getParameter("useInlineResetter");
    
    isThreaded = nonThreaded == null;
    useInline = inlineResetter != null;
    
    // These setters run before the isNonThreadedRequired and isInlineRequired queries below, so
    // those queries see the values just posted.
    _userServer.setName(_request.getParameter("name"));
    _userServer.setServerTypeFromUI(_request.getParameter("serverType"));
    _userServer.setBaseFilePath(_request.getParameter("baseFilePath"));
    _userServer.setDeploymentEnvironment(deploymentEnvironment);
    
    // Logic concerning threading/inline resetting
    
    if (_userServer.isNonThreadedRequired())
			isThreaded = false;

		if (_userServer.isInlineRequired())
		  useInline = true;

    // Non-threaded always implies inline; e.g. nonThreaded ticked and useInlineResetter unticked
    // gives isThreaded false, and useInline then becomes true.
    if (!isThreaded)
		  useInline = true;
			
    _userServer.setThreaded(isThreaded);
    _userServer.setUseCallingContextForEnvironment(deploymentEnvironment);

    // Now go through and apply the same settings to the individual services
    
    if (_userServer.getServices() != null && _userServer.getServices().size() > 0) {
		  Enumeration services = _userServer.getServices().elements();
			NdUIUserService service;
			
			while (services.hasMoreElements()) {
				service = (NdUIUserService)(services.nextElement());
				service.setServiceThreaded(isThreaded);
				service.setInlineResetter(useInline);
				// Each service takes its value mapper from the environment just stored on the
				// server, not from the raw request parameter.
				service.setValueMapperForEnvironment(_userServer.getDeploymentEnvironment());
				
				// The inline reloader and agent factory are set only for threaded services;
				// non-threaded services keep whatever they already had.
				if (isThreaded) {
    			service.setInlineReloaderForEnvironment(_userServer.getDeploymentEnvironment());
    			service.setInlineAgentFactoryForEnvironment(_userServer.getDeploymentEnvironment());
				}
			}
		}
    
		// The server-level inline flag is written after the loop with the same value given to
		// every service.
		_userServer.setServerInlineResetter(useInline);
  }

  /**
   * Same as applyServerFromRequest, then MISSING_ITEMS, carrying the server's own list of missing
   * items, if the server is still incomplete.
   */
  private void applyServerFromRequestChecked (HttpServletRequest _request, NdUIUserServer _userServer) throws NdConfigWizException {
    applyServerFromRequest(_request, _userServer);

    if (!_userServer.isComplete())
      throw new NdConfigWizException(NdConfigWizException.MISSING_ITEMS, _userServer.getMissingItems());
  }

  /**
   * For each name in ENABLER_NAMES, reads "sessionEnabled_<name>" and treats it as on only when
   * its value is "enabled"; each of those parameters must be present, as its value is compared
   * directly. enableSessionEnabler is called only when the state changes, so an enabler already on
   * keeps its settings across a resubmit.
   */
  private void applyEnablersFromRequest(NdUIUserService _service, HttpServletRequest _request) throws NdConfigWizException {
  	String mappingClassName, serial;
  	
  	mappingClassName = new String();
  	serial = new String();
  	
  	for (int i = 0; i < ENABLER_NAMES.length; ++i) {
  		String enablerName= ENABLER_NAMES[i];
  		boolean isEnabled = _request.getParameter(new StringBuffer("sessionEnabled_").append(enablerName).toString()).equals("enabled");
  		
  		if (isEnabled) {
  		  if (_service.getEnabler(enablerName) == null)
			 	  _service.enableSessionEnabler(enablerName, isEnabled);
  		} else if (_service.getEnabler(enablerName) != null)
			 	_service.enableSessionEnabler(enablerName, isEnabled);
		
			// checkEnabler receives whether the "specifyContext_<name>" checkbox was ticked, for
			// every enabler whether on or off.
			_service.checkEnabler(enablerName, _request.getParameter(new StringBuffer("specifyContext_").append(enablerName).toString()) != null);
  	}
  }
  
  /**
   * Creates the invocation functional on first use and stores "" for a missing or blank
   * "invocation", which isEmptyFunctional later treats as blank so the functional can be dropped
   * on save.
   */
  private void applyInvocationFromRequest (HttpServletRequest _request, NdDeployRulesServiceEntryPointConfig _cfg) {
    String invocation = _request.getParameter("invocation");
    
    if (_cfg.getSrlInvocationFunctional() == null)
     _cfg.setSrlInvocationFunctional(new NdSrlInvocationFunctional());
    if (invocation != null && invocation.length() > 0)
      _cfg.getSrlInvocationFunctional().setSrlName(invocation);
    else
      _cfg.getSrlInvocationFunctional().setSrlName("");    
  }

  /**
   * Same pattern as the invocation: the extractor functional is created if missing and its name is
   * "" when the "extractor" field is absent or blank.
   */
  private void applyExtractorFromRequest (HttpServletRequest _request, NdDeployRulesServiceEntryPointConfig _cfg) {
    String extractor = _request.getParameter("extractor");

    if (_cfg.getSrlResultExtractorFunctional() == null)
     _cfg.setSrlResultExtractorFunctional(new NdSrlFunctional());
    if (extractor != null && extractor.length() > 0)
      _cfg.getSrlResultExtractorFunctional().setSrlName(extractor);
    else 
      _cfg.getSrlResultExtractorFunctional().setSrlName("");    
  }

  /**
   * Rebuilds the arguments factory when the posted "argType" asks for a different shape than the
   * current one, then copies the class and, for the initializer shape, the initializer method
   * name. Switching shape discards the old argument types.
   */
  private void applyArgumentsFromRequest (HttpServletRequest _request, NdDeployRulesServiceEntryPointConfig _cfg) {
    String argType = _request.getParameter("argType");
    String initializerMethod = _request.getParameter("initializerMethod");
    String argument = _request.getParameter("argument");
    NdSrlArgumentsObjectFactory aof = _cfg.getSrlArgumentsObjectFactory();
    
    // The factory is replaced unless the shape already matches: "initializer" with an existing
    // initializer, or "constructor" with none, keeps it; any other non-null value also replaces
    // it. For "initializer" or "constructor", and whenever argType is null, the existing factory
    // is dereferenced, so the entry point must already have one.
    if (argType != null && 
        (!argType.equals("initializer") || aof.getSrlObjectInitializerFunctional() == null) && (!argType.equals("constructor") || aof.getSrlObjectInitializerFunctional() != null)) {
      aof = new NdSrlArgumentsObjectFactory();
      if (argType.equals("initializer")) {
        NdSrlFunctional initializer = new NdSrlFunctional();
        // New shapes start with zero-length argument arrays, which the list actions can extend and
        // isEmptyArray treats as blank.
        initializer.setSrlArgumentType(new String[] {});
        aof.setSrlObjectInitializerFunctional(initializer);
      } else {
        aof.setSrlConstructorArgumentType(new String[] {});
      }
      _cfg.setSrlArgumentsObjectFactory(aof);
    } 
    
    // A missing or blank "argument" stores "" so the emptiness checks can recognize an untouched
    // class name.
    if (argument != null && argument.length() > 0)
      aof.setSrlClass(argument);
    else 
      aof.setSrlClass("");    
      
    // The initializer method name is applied only when "initializer" is the posted shape;
    // otherwise any existing initializer name is left as it was.
    if (argType != null && argType.equals("initializer")) { 
      if (initializerMethod != null && initializerMethod.length() > 0)
        aof.getSrlObjectInitializerFunctional().setSrlName(initializerMethod);
      else 
        aof.getSrlObjectInitializerFunctional().setSrlName("");            
    }
  }

  /**
   * Finds the service by the posted "serviceName", which must name an existing service, renames it
   * when the "name" field differs, and copies the common fields. It then applies the part specific
   * to the server type and returns the service. The lookup uses "serviceName" rather than "name",
   * so a rename on this page still finds the service under its old name.
   */
  private NdUIUserService applyServiceFromRequest (HttpServletRequest _request, NdUISession _session) throws NdConfigWizException {
    NdUIUserService service;
    NdUIUserServer userServer;
    userServer = _session.getUserServer();   
    service = null;
    
    String context = _request.getParameter("context");
    String name = _request.getParameter("name");
    String serviceName = _request.getParameter("serviceName");
    String ruleAgentsStr = _request.getParameter("ruleAgents");
    String projectFile = _request.getParameter("projectFile");
    String projectType = _request.getParameter("projectType");
    String projectLoaderClass = _request.getParameter("projectLoaderClass");
    String recycle = _request.getParameter("recycle");
    boolean isMultiContext = _request.getParameter("multiContext") != null;

    service = userServer.getService(serviceName);

    if (!serviceName.equals(name))
      service.setName(name);
      
    // The service's sync flag is copied from the server, not read from the form.
    service.setSync(userServer.isSync());
    // A missing or non-numeric agent count falls back to 1 agent.
    service.setNumAgents(parseIntOrDefault(ruleAgentsStr, 1));
    service.setProject(projectFile, projectLoaderClass, projectType);
    service.setMultiContext(isMultiContext);
    service.setRecyclePolicyFromUI(recycle);
    service.setContextFromUI(context);

    // For the first server type only the max invocation count (default 1) is set, for the second
    // only the enablers are applied, and for any other type neither.
    if (_session.getUserServer().getUIServerType().equals(SERVER_TYPES[0])) {
      String count = _request.getParameter("maxInvocationCount");
      int maxCount = parseIntOrDefault(count, 1);
      ((NdDeployServiceClientContextFactory)service.getDeployRulesServiceClientContextFactory()).setMaxServiceInvocationCount(maxCount);
    } else if (_session.getUserServer().getUIServerType().equals(SERVER_TYPES[1])) 
      applyEnablersFromRequest(service, _request);
    
    return service;
  }
  
  /**
   * Applies the service form, then checks completeness on the whole user server rather than on the
   * one service, throwing MISSING_ITEMS with the server's missing items.
   */
  private void applyServiceFromRequestChecked (HttpServletRequest _request, NdUISession _session) throws NdConfigWizException {
    applyServiceFromRequest(_request, _session);

    NdUIUserServer userServer = _session.getUserServer();
    if (!userServer.isComplete())
      throw new NdConfigWizException(NdConfigWizException.MISSING_ITEMS, userServer.getMissingItems());
  }
  
  /**
   * Finds the current service's entry point by "lastEntryPointId", the id it had when the page was
   * drawn, and renames it to "entryPointId" when needed. Which fields are read then depends on the
   * service's UI context. The config is changed in place and returned. Every entry-point handler
   * calls this first, so typed fields are kept when a list button is pressed.
   */
  private NdDeployRulesServiceEntryPointConfig resolveEntryPoint (HttpServletRequest _request, NdUISession _session) throws NdConfigWizException {
  	NdUIUserServer userServer = _session.getUserServer();
    NdUIUserService service = _session.getCurrentUserService();
  	
    NdDeployRulesServiceEntryPointConfig entryPointConfig;
    
    String context;
    String entryPointId = _request.getParameter("entryPointId");
    String lastEntryPointId = _request.getParameter("lastEntryPointId");
  
    entryPointConfig = service.getEntryPoint(lastEntryPointId);
    // An entry point whose id is still "" always takes the posted id; otherwise it is renamed only
    // on a change, e.g. "ep1" to "ep2", and left alone when both ids are "ep1".
    if (entryPointConfig.getEntryPointId().length() == 0 || !lastEntryPointId.equals(entryPointId))
      entryPointConfig.setEntryPointId(entryPointId);

    context = service.getUIContext();
    // Context choice 0 reads the invocation only; choices 1 and 2 read the extractor only; 3 reads
    // the invocation and arguments; 4 and 5 read the arguments and extractor; any other context
    // reads none of these fields.
    if (context.equals(CONTEXT_CHOICES[0])) {
      applyInvocationFromRequest(_request, entryPointConfig);
    } else if (context.equals(CONTEXT_CHOICES[1])) {
      applyExtractorFromRequest(_request, entryPointConfig);
    } else if (context.equals(CONTEXT_CHOICES[2])) {
      applyExtractorFromRequest(_request, entryPointConfig);
    } else if (context.equals(CONTEXT_CHOICES[3])) {
      applyInvocationFromRequest(_request, entryPointConfig);
      applyArgumentsFromRequest(_request, entryPointConfig);
      // For choice 3 a non-blank argument class becomes the invocation's only argument type, e.g.
      // class "Foo" gives ["Foo"] and replaces any earlier list; a blank class leaves the
      // invocation's types as they were.
      String clazz = ((NdSrlObjectFactory)entryPointConfig.getSrlArgumentsObjectFactory()).getSrlClass();
      if (clazz != null && clazz.length() > 0) {
        String[] types = new String[] {clazz};
        ((NdSrlFunctional)entryPointConfig.getSrlInvocationFunctional()).setSrlArgumentType(types);
      }
    } else if (context.equals(CONTEXT_CHOICES[4])) {
      applyArgumentsFromRequest(_request, entryPointConfig);
      applyExtractorFromRequest(_request, entryPointConfig);
    } else if (context.equals(CONTEXT_CHOICES[5])) {
      applyArgumentsFromRequest(_request, entryPointConfig);
      applyExtractorFromRequest(_request, entryPointConfig);
    }
    
    return entryPointConfig;    
  }

  /**
   * Applies the posted entry-point fields through resolveEntryPoint; any NdConfigWizException
   * raised comes from there.
   */
  private void applyEntryPointFromRequestChecked (HttpServletRequest _request, NdUISession _session) throws NdConfigWizException {
  	NdDeployRulesServiceEntryPointConfig entryPointConfig;

    entryPointConfig = resolveEntryPoint(_request, _session);

    NdUIUserService service = _session.getCurrentUserService();
  }
  
  /**
   * Gates leaving the server page. A form whose "pageNumber" differs from the session's page gives
   * WRONG_PAGE; no services gives NO_SERVICE_SELECTED; an incomplete server gives MISSING_ITEMS;
   * duplicate service names give NAME_EXISTS. Otherwise it returns true and never returns false.
   * "pageNumber" must be numeric, since Integer.valueOf throws on anything else.
   */
  private boolean validateServerPage (HttpServletRequest _request, HttpServletResponse _response, NdUISession _session) throws NdConfigWizException, ServletException, IOException {
    NdUIUserServer userServer = _session.getUserServer();
    int pageNumber = Integer.valueOf(_request.getParameter("pageNumber")).intValue();        

    if (pageNumber == _session.getPageNumber()) {
      if (userServer.getServices().size() > 0) {
        applyServerFromRequestChecked(_request,  userServer);
        
        if (!userServer.hasDuplicateServiceNames()) {
          if(userServer.isComplete())
            return true;
          else 
            throw new NdConfigWizException(NdConfigWizException.MISSING_ITEMS, userServer.getMissingItems());
        } else {
          throw new NdConfigWizException(NdConfigWizException.NAME_EXISTS);
        }
      } else { 
        throw new NdConfigWizException(NdConfigWizException.NO_SERVICE_SELECTED);
      }
    } else { 
      throw new NdConfigWizException(NdConfigWizException.WRONG_PAGE);
    }
  }
  
  /**
   * Copies the source file to the target one character at a time through FileReader and
   * FileWriter, which use the platform's default charset, replacing any existing target. Note the
   * argument order: target first.
   */
  private void copyFile (String _targetFile, String _sourceFile) throws IOException, FileNotFoundException {
    
    File targetFile = new File(_targetFile);
    File sourceFile = new File(_sourceFile);
    InputStreamReader in = null;
    OutputStreamWriter out = null;
    
    try {
      in = new FileReader(sourceFile);
      out = new FileWriter(targetFile);
    
      int c;

      while ((c = in.read()) != -1)
        out.write(c);
    } finally {
      // The nested finally makes sure the writer is closed even when closing the reader throws.
      try {
        if (in != null)
          in.close();
      } finally {
        if (out != null)
          out.close();
      }
    }
  }
   
  /**
   * Both paths are canonicalized, which resolves "." and ".." and symbolic links, and the
   * directory gets a trailing separator. For a directory /a/defconfig, /a/defconfig/../x becomes
   * /a/x and /a/defconfigOther/f fails the prefix test; the directory itself also yields false.
   */
  private boolean isWithinDirectory (File _file, File _dir) throws IOException {
    String dirPath = _dir.getCanonicalPath() + File.separator;
    return _file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Returns null for "" and otherwise the canonical form; relative names resolve against the JVM's
   * working directory. A null argument is not accepted, as its length is read directly.
   */
  private String canonicalPath (String _fileName) throws IOException {
    String pathName;
    
    pathName = null;
    
    if (_fileName.length() > 0)
      pathName = (new File(_fileName)).getCanonicalPath();
    
    return pathName;
  }
    
  private String toUrlString (String _fileName) { 
    String protocolStr = null;
    
    if (_fileName.length() > 0) {
      try {
        new URL(_fileName);
        protocolStr = _fileName;
      } catch (MalformedURLException _e) {
        String fileName = null;
        
        try {
          fileName = canonicalPath(_fileName).replace('\\', '/');
        } catch (MalformedURLException _e1) {
          fileName = null;
        } catch (IOException _e1) {
          fileName = null;
        }
        
        if (fileName != null) 
          protocolStr = new StringBuffer("file:///").append(fileName).toString();
        else
          protocolStr = null;
      }
    } else
      protocolStr = _fileName;
    
    return protocolStr;
  }
  
  /**
   * Builds the temporary copy's path in the JVM working directory from the default file's name,
   * extension removed, plus "temp.server", e.g. /x/defconfig/Basic.server gives
   * <user.dir>/Basictemp.server. The file name needs a '.', or substring receives -1 and throws.
   */
  private String buildTempServerPath (String _defaultServerConfigFile) {
    String shortName;
    int index;
    String tempFileRoot;
    
    shortName = new File(_defaultServerConfigFile).getName();
    index = shortName.lastIndexOf(".");    
    tempFileRoot = shortName.substring(0, index);

    return new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(File.separator).append(tempFileRoot).append("temp.server").toString();
  }
  
  /**
   * Sets up the session's user server and config file, and returns the session the caller must use
   * from then on, which may be another one. With a file name, the file is loaded, or a fresh
   * server is started if it doesn't exist yet. Without one, the session's default config is copied
   * to a temporary file and loaded from the copy. With neither, an empty server is tied to
   * "tempserver.server".
   */
  private NdUISession loadSessionServer (String _configFile, NdUISession _session) throws NdConfigWizException, NdServerException, IOException, FileNotFoundException {

    String configFile = null;
    String defaultConfig = _session.getDefaultConfigFile();
    NdDeployRulesServerConfig deployRulesServerConfig = null;
    
    if (_configFile != null) {
      String pathName = canonicalPath(_configFile);
      
      // A file already open in another session is not loaded twice: either that session is
      // recovered and the current one dropped, or FILE_IN_USE is raised with recovery to the
      // file-entry page.
      if (sessionMgr.isFileInUse(pathName, _session)) {
        NdUISession newSession = sessionMgr.attemptSessionRecovery(pathName, _session);
        if (newSession != null) {
          sessionMgr.removeSession(_session.getSessionId());
          return newSession;
        } else
          throw new NdConfigWizException(NdConfigWizException.FILE_IN_USE, pathName, NdConfigWizException.RECOVER_FILE_ENTRY);
      }
      
      if (pathName.length() > 0) { 
        try {
          NdServerConfig config = NdServerConfigLoader.getDefaultServerConfigLoader().load(toUrlString(pathName));

          // Only deploy-rules server configs can be edited here; any other kind of config gives
          // NOT_BASIC_DEPLOYMENT.
          if (config instanceof NdDeployRulesServerConfig) 
            deployRulesServerConfig = (NdDeployRulesServerConfig)config;
          else
            throw new NdConfigWizException(NdConfigWizException.NOT_BASIC_DEPLOYMENT, pathName, NdConfigWizException.RECOVER_FILE_ENTRY);

        } catch (NdServerException _e) {
          // The loader's exception is cast to NdWrappedException to reach its source. Only a
          // FileNotFoundException there is tolerated, so naming a file that doesn't exist yet
          // starts a new server instead of failing.
          Throwable cause = NdConfigWizException.getNonWrappedParent(((NdWrappedException)_e).getSourceThrowable());
          if (!(cause instanceof FileNotFoundException))
            throw new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, pathName, NdConfigWizException.RECOVER_FILE_ENTRY, _e);
        }
        
        // The config stays null only when the file was missing, which is when a fresh server is
        // created.
        if (deployRulesServerConfig == null)
          _session.createUserServer();
        else
          _session.setUserServer(new NdUIUserServer(deployRulesServerConfig));
          
        configFile = pathName;
      }
    } else {
      if (defaultConfig != null) {
        String dfltServerConfigFile = null;
        
        dfltServerConfigFile = buildTempServerPath(defaultConfig);
        // The default file is copied first so that all later edits and saves go to the copy and
        // the default file itself stays as it was.
        copyFile(dfltServerConfigFile, defaultConfig);
        
        try {
          NdServerConfig config = NdServerConfigLoader.getDefaultServerConfigLoader().load(toUrlString(dfltServerConfigFile));

          _session.setUserServer(new NdUIUserServer((NdDeployRulesServerConfig)config));
        } catch (NdServerException _e) {
          throw new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, dfltServerConfigFile, NdConfigWizException.RECOVER_FILE_ENTRY, _e);
        }
        
        // The temporary copy becomes the session's config file until checkServerConfigFile
        // replaces it with the name the user types.
        configFile = dfltServerConfigFile;
      } else {
        configFile = canonicalPath("tempserver.server");
        _session.createUserServer();
      }
    }
    
    // Every path that reaches this point leaves the session with a config file, so
    // checkServerConfigFile can rely on one when the user leaves the name blank.
    _session.setServerConfigFile(configFile);
    return _session;
  }
  
  /**
   * Takes the file name typed on the file-entry page, with null treated as "". A non-blank name
   * becomes the session's config file; a blank one keeps the earlier file, and NO_FILENAME is
   * raised only if there is none. An existing target that cannot be both read and written gives
   * FILE_PERMISSION_ERROR.
   */
  private void checkServerConfigFile(String _fileName, NdUISession _session) throws NdConfigWizException, ServletException  {
    if (_fileName == null)
      _fileName = "";
    
    if (_fileName.length() != 0) {
      String oldName = _session.getServerConfigFile();
      String defaultConfigFile = _session.getDefaultConfigFile();

      _session.setServerConfigFile(_fileName);
      File oldFile = new File(oldName);
      File newFile = new File(_fileName);

      //
      // There might have been a default config file that we provisionally saved
      // in a temporary file.  Delete it since we have now specified an actual
      // file name
      //
      if (defaultConfigFile != null && !newFile.equals(oldFile)) {
        // File.delete reports failure by returning false, which is ignored here; only a
        // SecurityException is passed on, wrapped in a ServletException.
        try { oldFile.delete(); } catch (SecurityException _e) { throw new ServletException(_e); }
      }
    } else {
      if (_session.getServerConfigFile() == null)
        throw new NdConfigWizException(NdConfigWizException.NO_FILENAME, null, NdConfigWizException.RECOVER_FILE_ENTRY);
    }

    File file = new File(_fileName);
    if (file.exists() && (!file.canWrite() || !file.canRead()))
      throw new NdConfigWizException(NdConfigWizException.FILE_PERMISSION_ERROR, _fileName, NdConfigWizException.RECOVER_FILE_ENTRY);
  }
  
  /**
   * Post-increment hands out the current value, so the first id is "1"; the static synchronized
   * method keeps concurrent requests from getting the same id.
   */
  private static synchronized String nextSessionId() {
    return Integer.toString(sessionCounter++);
  }

  /**
   * Starts a fresh session tied to the client's address and shows the file-entry page; the
   * handlers pass true for _withAlert when the posted session id is unknown, while doGet passes
   * false.
   */
  private void showNewSession(HttpServletRequest _request, HttpServletResponse _response, boolean _withAlert) throws IOException, ServletException {
    String remoteAddr = _request.getRemoteAddr();
    NdUISession session;
    
    session = sessionMgr.createSession(nextSessionId(), remoteAddr);
    fileEntryTemplate.genPage(_response, session, _withAlert);
  }

  /**
   * Logs the array to stderr, then returns the index of the first element equal to _element, or -1
   * when the array is null or has no match; _element must be non-null because equals is called on
   * it.
   */
  private int indexOfEntry(String[] _elementArray, String _element) {
    printArray(_elementArray, new StringBuffer("GIOA ").append(_element).toString());
    
    if (_elementArray == null)
      return -1;
    for (int i = 0; i < _elementArray.length; ++i)
      if (_element.equals(_elementArray[i]))
        return i;
    return -1;
  }
  
  /**
   * Returns a new array one longer with _element at the end, e.g. ["a","b"] plus "c" gives
   * ["a","b","c"]; null counts as empty, duplicates are allowed and the input array is not
   * changed.
   */
  private String[] appendEntry(String[] _elementArray, String _element) {
    int len;
    String newElementArray[];
    
    if (_elementArray == null)
      _elementArray = new String[] {};
    
    len = _elementArray.length;
    newElementArray = new String[len + 1];
    for (int i = 0; i < len; ++i)
      newElementArray[i] = _elementArray[i];
    newElementArray[len] = _element;
    return newElementArray;
  }
    
  /**
   * Swaps the entry with the one before it in the same array, e.g. moving "c" in ["a","b","c"]
   * gives ["a","c","b"]; the first entry or an absent one leaves the array unchanged.
   */
  private String[] moveEntryUp(String[] _elementArray, String _element) {
    int index;
    
    index = indexOfEntry(_elementArray, _element);
    if (index > 0 && index < _elementArray.length) {
      String temp; 
      temp = _elementArray[index - 1];
      _elementArray[index - 1] = _elementArray[index];
      _elementArray[index] = temp;
    }
    return _elementArray;
  }
  
  /**
   * Mirror of moveEntryUp, e.g. moving "a" in ["a","b","c"] gives ["b","a","c"]; the last entry or
   * an absent one leaves the array unchanged.
   */
  private String[] moveEntryDown(String[] _elementArray, String _element) {
    int index;
    
    index = indexOfEntry(_elementArray, _element);
    if (index >= 0 && index < _elementArray.length - 1) {
      String temp; 
      temp = _elementArray[index + 1];
      _elementArray[index + 1] = _elementArray[index];
      _elementArray[index] = temp;
    }
    return _elementArray;
  }
  
  /**
   * Returns a new array without the first matching entry, e.g. removing "a" from ["a","b","a"]
   * gives ["b","a"]; when there is no match the same array comes back, and null stays null.
   */
  private String[] removeEntry(String[] _elementArray, String _element) {
    int index;
    String[] newElementArray;
    
    printArray(_elementArray, new StringBuffer("RA ").append(_element).toString());
    index = indexOfEntry(_elementArray, _element);
    
    if (index < 0 || index >= _elementArray.length)
      return _elementArray;
    
    newElementArray = new String[_elementArray.length - 1];
    // Elements before the index are copied as they are; from the index on each slot takes its
    // right neighbour, which closes the gap.
    for (int i = 0; i < newElementArray.length; ++i) {
      if (i < index)
        newElementArray[i] = _elementArray[i];
      else if (i >= index)
        newElementArray[i] = _elementArray[i + 1];  
    }
    return newElementArray;
  }
  
  /**
   * Applies one list-box button to a string array and returns the result, which callers must store
   * back because add and remove build new arrays. The action is cut at its first '_', so
   * "MoveUp_inv" acts as "MoveUp". Remove and add ignore blank input, and an unknown action
   * returns the array untouched.
   */
  private String[] applyListAction(String[] _entryArray, NdUISession _session, NdUIUserService _service, String _action, String _entity, String _newEntry) throws ServletException, IOException { 
      
    if (_action.indexOf("_") != -1)
      _action = _action.substring(0, _action.indexOf("_"));

    if (_action.equals("MoveUp")) { // Move some entity up in the list
      _entryArray = moveEntryUp(_entryArray, _entity);
    } else if (_action.equals("MoveDown")) { // Move some entity down in the list
      _entryArray = moveEntryDown(_entryArray, _entity);
    } else if (_action.equals("RemoveEntity")) { // Remove the selected entity
      if (_entity != null && _entity.length() > 0)
        _entryArray = removeEntry(_entryArray, _entity);
    } else if (_action.equals("AddEntity")) { 
      if (_newEntry != null && _newEntry.length() > 0)
        _entryArray = appendEntry(_entryArray, _newEntry);
    } else if (_action.startsWith("SetSelection")) {
      // SetSelection replaces _entity in place with _newEntry at the same position; _entity has to
      // be in the array, since its index is used directly.
      if (_entity != null && _entity.length() > 0 && _newEntry != null && _newEntry.length() > 0)
        _entryArray[indexOfEntry(_entryArray, _entity)] = _newEntry;      
    }
    
    return _entryArray;
  }
  
  /**
   * Resolves the entry point first so the typed fields are kept, then applies the button to its
   * mapping classes using the "entity" and "newentry" parameters.
   */
  private NdDeployRulesServiceEntryPointConfig applyMappingAction(HttpServletRequest _request, HttpServletResponse _response, NdUISession _session, String _action) throws IOException, ServletException, NdConfigWizException {
    NdUIUserService service = _session.getCurrentUserService();
    String[] mapByNameArray;
    String entity;
    String newEntry;      
    NdDeployRulesServiceEntryPointConfig entryPointConfig;
    
    entity = _request.getParameter("entity");
    newEntry = _request.getParameter("newentry");

    mapByNameArray = null;

    // Put these back in the entryPointConfig
    //
    entryPointConfig = resolveEntryPoint(_request, _session);
    
    entryPointConfig.setSrlMappingClass(applyListAction(entryPointConfig.getSrlMappingClass(), _session, service, _action, entity, newEntry));   
    return entryPointConfig;
  }
    
  private NdDeployRulesServiceEntryPointConfig applyInvocationAction(HttpServletRequest _request, HttpServletResponse _response, NdUISession _session, String _action) throws IOException, ServletException, NdConfigWizException {
    NdUIUserService service = _session.getCurrentUserService();
    String[] argArray;
    String entity;
    String newEntry;      
    NdSrlInvocationFunctional invocation;
    NdDeployRulesServiceEntryPointConfig entryPointConfig;
    String invocationName;
    
    // The selected invocation argument comes from "entity_inv", matching the "_inv" suffix that
    // routed the action here.
    entity = _request.getParameter("entity_inv");
    newEntry = _request.getParameter("newentry");
    argArray = null;

    entryPointConfig = resolveEntryPoint(_request, _session);
    
    invocation = entryPointConfig.getSrlInvocationFunctional();
    invocationName = null; 
    // An entry point without an invocation gets one with an empty argument list, so the list
    // action always has a functional to write back to.
    if (invocation == null) {
      invocation = new NdSrlInvocationFunctional();
      invocation.setSrlArgumentType(new String[] {});
      entryPointConfig.setSrlInvocationFunctional(invocation);
    }
    
    argArray = invocation.getSrlArgumentType();
    // The action is cut at '_' here as well; actions reach this method only with an "_inv" suffix,
    // so the cut is always found.
    argArray = applyListAction(argArray, _session, service, _action.substring(0, _action.indexOf("_")), entity, newEntry);
    invocation.setSrlArgumentType(argArray);
    
    return entryPointConfig;
  }
  
  /**
   * Edits the argument types of the entry point's arguments factory, which must already exist: the
   * constructor types when it has no initializer, or the initializer's types otherwise. The same
   * test picks where the edited list is written back.
   */
  private NdDeployRulesServiceEntryPointConfig applyArgumentAction(HttpServletRequest _request, HttpServletResponse _response, NdUISession _session, String _action) throws IOException, ServletException, NdConfigWizException {

    NdUIUserService service = _session.getCurrentUserService();

    String[] argArray;
    String entity;
    String newEntry;
    
    NdDeployRulesServiceEntryPointConfig entryPointConfig;
    NdSrlArgumentsObjectFactory aof;
    
    // The selected argument comes from "entity_arg", matching the "_arg" suffix that routed the
    // action here.
    entity = _request.getParameter("entity_arg");
    newEntry = _request.getParameter("newentry");
    
    argArray = null;
    
    entryPointConfig = resolveEntryPoint(_request, _session);
    aof = null;
    aof = entryPointConfig.getSrlArgumentsObjectFactory();
    
    if (aof.getSrlObjectInitializerFunctional() == null)
      argArray = ((NdSrlObjectFactory)aof).getSrlConstructorArgumentType();
    else
      argArray = aof.getSrlObjectInitializerFunctional().getSrlArgumentType();

    argArray = applyListAction(argArray, _session, service, _action.substring(0, _action.indexOf("_")), entity, newEntry);

    if (aof.getSrlObjectInitializerFunctional() == null)
      ((NdSrlObjectFactory)aof).setSrlConstructorArgumentType(argArray);
    else
      aof.getSrlObjectInitializerFunctional().setSrlArgumentType(argArray);

    return entryPointConfig;
  }

  /**
   * Handles list buttons for an enabler's client-context ids. The enabler name is everything after
   * the first '_', e.g. "AddEntity_SX" edits enabler "SX" with the "AddEntity" action, reading
   * "entity_SX" and "newentry_SX". The service form is applied first so typed fields are kept.
   */
  private NdUIUserService applyEnablerAction(HttpServletRequest _request, HttpServletResponse _response, NdUISession _session, String _action) throws IOException, ServletException, NdConfigWizException {
    
    
    NdUIUserService service = null;
    String[] contextArray;
    String enablerName;
    String entity;
    String newEntry;
    
    enablerName =  _action.substring(_action.indexOf("_") + 1);
    entity = _request.getParameter(new StringBuffer("entity_").append(enablerName).toString());
    newEntry = _request.getParameter(new StringBuffer("newentry_").append(enablerName).toString());
    
    service = applyServiceFromRequest(_request, _session);
        
    contextArray = new String[0];

    if (service != null) {
      // The enabler is switched on if needed before its list is read, so adding a context id also
      // enables it.
      if (service.getEnabler(enablerName) == null)
	      service.enableSessionEnabler(enablerName, true);
      // A null id list is fine here, as appendEntry treats null as empty.
      contextArray = service.getEnabler(enablerName).getClientContextId();
    }
        
    contextArray = applyListAction(contextArray, _session, service, _action.substring(0, _action.indexOf("_")), entity, newEntry);
    service.getEnabler(enablerName).setClientContextId(contextArray);
    return service;
  }

  /**
   * Getting parameter values yields null for an absent parameter and otherwise at least one value,
   * so reading the first is safe for such arrays; only the first value is checked for being
   * non-blank.
   */
  private boolean hasValue (String[] _values) {
    return (_values != null && _values[0].length() > 0);
  }
  
  /**
   * Finds the first parameter named with a list-button prefix and returns the part before its
   * first '.', e.g. "AddEntity_inv.x" gives "AddEntity_inv", in the manner of image buttons that
   * post name.x and name.y. The matching name must contain a '.'; null is returned when none
   * matches, and when several match the container's enumeration order decides.
   */
  private String findActionName(HttpServletRequest _request) {
    String actionName = null;
    Enumeration parameters = _request.getParameterNames();
    String parameter = null;
    
    while (parameters.hasMoreElements()) {
      parameter = (String)parameters.nextElement();
      if (parameter.startsWith("MoveUp_") ||
          parameter.startsWith("MoveDown_") ||
          parameter.startsWith("RemoveEntity_") ||
          parameter.startsWith("AddEntity_") ||
          parameter.startsWith("SetSelection_")) {
        actionName = parameter.substring(0, parameter.indexOf("."));
        break;
      }
    }
    
    return actionName;
  }
  
  private boolean hasActionParameter(HttpServletRequest _request) {
    return findActionName(_request) != null;
  }
  
  /**
   * Handles the file-entry page. "Start" loads or creates the server and opens the server page.
   * "Create" saves only if the target doesn't exist yet and otherwise redraws the file-entry page.
   * "Overwrite" saves in any case. Both saves show the completion page and drop the session. The
   * action is compared with labels from NdStrings.
   */
  private void handleFileEntry (HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {

    String action = _request.getParameter("action");
    String sessionId = _request.getParameter("sessionId");    
    String serverConfigFile = _request.getParameter("serverConfigFile");
    NdUISession session = null;
    
    // A blank file name canonicalizes to null, which loadSessionServer takes to mean that the
    // default or temporary file should be used; the parameter itself must be posted.
    serverConfigFile= canonicalPath(serverConfigFile);
    
    session = sessionMgr.getSession(sessionId);

    if (session == null) {
      showNewSession(_request, _response, true);
      return;
    }

    // When no "action" button value was posted, the page's "defaultAction" field decides.
    if (action == null) 
      action = _request.getParameter("defaultAction");
        
    try {
      if (action.equals(NdStrings.get("Start"))) {
        
        if (session == null)
          session = sessionMgr.createSession(nextSessionId(), _request.getRemoteAddr());

        // The returned session replaces the local one, since recovery of a file already in use can
        // swap sessions.
        session = loadSessionServer(serverConfigFile, session);
        serverTemplate.genPage(_response, session);
      } else if (action.equals(NdStrings.get("Create"))) {
        
        checkServerConfigFile(serverConfigFile, session);
        // The existence check runs on the name checkServerConfigFile just stored, so an existing
        // file is never replaced through "Create".
        if (new File(session.getServerConfigFile()).exists()) 
        // create() may be called when an old server file has been loaded, no
        // questions asked.  So ensure that that file isn't about to get overwritten
        // accidentally
          fileEntryTemplate.genPage(_response, session);
        else {
          String summary;
          summary = saveServerConfig(_response, session);
          completeTemplate.genPage(_response, summary);
          sessionMgr.removeSession(sessionId);
        }
      } else if (action.equals(NdStrings.get("Overwrite"))) {
          String summary;
        checkServerConfigFile(serverConfigFile, session);
        summary = saveServerConfig(_response, session);
        completeTemplate.genPage(_response, summary);
        sessionMgr.removeSession(sessionId);
      }
    } catch (NdConfigWizException _e) {
      errorTemplate.genPage(_response, session, _e);
    } catch (NdServerException _e) {
      // Server, missing-file and any other exceptions are all reported as FILE_LOAD_ERROR with
      // recovery to the file-entry page.
      errorTemplate.genPage(_response, session, new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, NdConfigWizException.RECOVER_FILE_ENTRY, _e));            
    } catch (FileNotFoundException _e) {
      errorTemplate.genPage(_response, session, new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, NdConfigWizException.RECOVER_FILE_ENTRY, _e));            
    } catch (Exception _e) {
      errorTemplate.genPage(_response, session, new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, NdConfigWizException.RECOVER_FILE_ENTRY, _e));
    }
  }
  
  /**
   * Always starts a fresh session. "new" shows the file-entry page. "defconfig" loads a default
   * config from the defconfig directory and shows the server page; a blank choice or a path
   * outside that directory shows the file-entry page instead.
   */
  private void handleNavigation (HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
      
    String navAction = _request.getParameter("navAction");
    String defaultConfig;
    String configFile;
    File file;
    
    
    String sessionId = sessionId = nextSessionId();
    String remoteAddress = remoteAddress = _request.getRemoteAddr();
   
    NdUISession session = sessionMgr.createSession(sessionId, remoteAddress);

    configFile = null;
  
    if (navAction.equals("new")) { // A new configuration for -server
      fileEntryTemplate.genPage(_response, session);
    } else if (navAction.equals("defconfig")) {
      if ((defaultConfig = _request.getParameter("defaultConfig")) != null && defaultConfig.length() > 0) {
        String defConfigDir = new StringBuffer(String.valueOf(baseDir)).append(File.separator).append("webpages").append(File.separator).append("defconfig").toString();
        // The deployment environment and the config name are joined with no separator, e.g.
        // deployEnv "A" and defaultConfig "B.server" give .../defconfig/AB.server.
        configFile = new StringBuffer(defConfigDir).append(File.separator).append(_request.getParameter("deployEnv")).append(defaultConfig).toString();
        file = new File(configFile);
        // The canonical containment check turns away names that leave the defconfig directory,
        // such as ones built with "..", before the file is copied or loaded.
        if (!isWithinDirectory(file, new File(defConfigDir))) {
          fileEntryTemplate.genPage(_response, session);
          return;
        }
        session.setDefaultConfigFile(configFile);
        try {
          // Passing null makes loadSessionServer copy the default file to a temporary one and load
          // that.
          session = loadSessionServer(null, session);
          serverTemplate.genPage(_response, session);
        } catch (NdConfigWizException _e) {
          errorTemplate.genPage(_response, session, _e);
        } catch (NdServerException _e) {
          errorTemplate.genPage(_response, session, new NdConfigWizException(NdConfigWizException.FILE_LOAD_ERROR, _e));
        }
      } else
        fileEntryTemplate.genPage(_response, session);   
    }
  }
  
  /**
   * Handles the server page. "save" validates and moves on to the file-entry page; a change of
   * deployment environment or threading only reapplies the form and redraws. Otherwise the service
   * list buttons run, each first reapplying the form so typed values survive the redraw.
   * "scriptAction" must be posted whenever "save" is absent.
   */
  private void handleServer (HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
    
    NdUIUserServer userServer;
    String save;
    String action;
    String sessionId;
    String scriptAction;
    NdUISession session;
    
    save = _request.getParameter("save");
    sessionId = _request.getParameter("sessionId");
    scriptAction = _request.getParameter("scriptAction");
    session = sessionMgr.getSession(sessionId);

    if (session == null) {
      showNewSession(_request, _response, true);
      return;
    }
    
    userServer = session.getUserServer();
    
    try {
      if (save != null) { // Save server structures from request data, and decide where to send user next
        validateServerPage(_request, _response, session);
        fileEntryTemplate.genPage(_response, session);        
      } else if (scriptAction.equals("deploymentEnvironment")) { // Select different deployenv
        applyServerFromRequest(_request, userServer);
        serverTemplate.genPage(_response, session);
      } else if (scriptAction.equals("nonThreaded")) { // Select Threaded/NonThreaded
        applyServerFromRequest(_request, userServer);
        serverTemplate.genPage(_response, session);
      } else {
        // Go through the request parameters and find out which button has been
        // pushed.						

        Enumeration parameters = _request.getParameterNames();
        action = null;

        while (parameters.hasMoreElements()) {
          action = (String)parameters.nextElement();
          if (action.startsWith("MoveUp") ||
              action.startsWith("MoveDown") ||
              action.startsWith("RemoveService") ||
              action.startsWith("OpenService") ||
              action.startsWith("AddService")) { 
           	// Button names are cut at the first '.', so a posted "MoveUp.x" is handled as
           	// "MoveUp".
           	action = action.substring(0, action.indexOf("."));
        	break;
          }
        }

        // Get the selected service name if there is one
        
        String[] serviceParam;
        String serviceName;
        serviceParam = _request.getParameterValues("service"); 
        serviceName = null;

        // Service list values hold the name followed by one character and a ':'; the name is taken
        // up to that character, e.g. "svc1 :..." gives "svc1".
        if (hasValue(serviceParam)) 
	  serviceName = serviceParam[0].substring(0, serviceParam[0].indexOf(":") - 1);
        // Now go forth and perform the action the user requested

        if (action.equals("MoveUp")) { // Move selected service up in the list
          applyServerFromRequest(_request, userServer);
       	  userServer.moveServiceUp(serviceName);
          serverTemplate.genPage(_response, session);
        } else if (action.equals("MoveDown")) { // Move selected service down in the list
      	  applyServerFromRequest(_request, userServer);
          userServer.moveServiceDown(serviceName);
          serverTemplate.genPage(_response, session);
        } else if (action.equals("RemoveService")) { // Remove the selected service
          applyServerFromRequest(_request, userServer);
          // Removal works on every selected service, while the move and open buttons use only the
          // first one.
          if (hasValue(serviceParam))
            for (int i = 0; i < serviceParam.length; ++i)
              userServer.removeService(serviceParam[i].substring(0, serviceParam[i].indexOf(":") - 1));	
          serverTemplate.genPage(_response, session);
        } else if (action.equals("OpenService")) { // Begin editing of the selected service
          applyServerFromRequest(_request, userServer);
          // Opening needs a selection; without one the server page is simply redrawn.
          if (hasValue(serviceParam)) {
            NdUIUserService service;
            
            service = userServer.getService(serviceName);
            serviceTemplate.genPage(_response, session, service);
          } else
            serverTemplate.genPage(_response, session);
        } else if (action.equals("AddService")) { // Add a new service
          applyServerFromRequest(_request, userServer);
          // The new service is added to the server before its page is shown, so cancelling still
          // leaves it in the list.
          NdUIUserService service = userServer.addNewService();
          serviceTemplate.genPage(_response, session, service);
        }
      }
    } catch (NdConfigWizException _e) {
      errorTemplate.genPage(_response, session, _e);
    }
  }
  
  /**
   * Handles the service page. "ok" applies the form, checks completeness and returns to the server
   * page; a "session" script action reapplies and redraws. List buttons whose name contains "_S"
   * edit enabler context ids. Entry-point buttons remove, open or add entry points.
   */
  private void handleService(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
    NdUISession session;
    String action;
    String ok;
    String scriptAction, sessionId;
    
    ok = _request.getParameter("ok");
    scriptAction = _request.getParameter("scriptAction");
    sessionId = _request.getParameter("sessionId");
    
    session = sessionMgr.getSession(sessionId);
    NdUIUserService service = null;

    if (session == null) {
      showNewSession(_request, _response, true);
      return;
    }
      
    try {
      if (ok != null) { // Save the service structure from request data, and decide where to send user next
	applyServiceFromRequestChecked(_request, session);
	serverTemplate.genPage(_response, session);
      } else if (scriptAction.equals("session")) { // Request data may have changed due to a change in context
	service = applyServiceFromRequest(_request, session);
        serviceTemplate.genPage(_response, session, service);
      } else {
        if (hasActionParameter(_request)) {
          String actionName;
          actionName = findActionName(_request);
          // Enabler list actions are told apart from other list actions only by "_S" in the button
          // name; the rest just reapply the form and redraw.
          if (actionName.indexOf("_S") != -1) {
	    service = applyEnablerAction(_request, _response, session, actionName);
            serviceTemplate.genPage(_response, session, service);
          } else {
	    service = applyServiceFromRequest(_request, session);
            serviceTemplate.genPage(_response, session, service);
          }
        } else { 
	  // Go through the request parameters and find out which button has been
	  // pushed.						

	  Enumeration parameters = _request.getParameterNames();
	  action = null;

	  while (parameters.hasMoreElements()) {
	    action = (String)parameters.nextElement();
	    if (action.startsWith("MoveUp") ||
		  action.startsWith("MoveDown") ||
		  action.startsWith("RemoveEntryPoint") ||
		  action.startsWith("OpenEntryPoint") ||
		  action.startsWith("AddEntryPoint")) { 

	      action = action.substring(0, action.indexOf("."));
	      break;
	    }
	  }

	  // See which entry point is currently selected
	  String[] entryPointParam;
	  String entryPointId;
	  entryPointParam = _request.getParameterValues("entryPoint"); 
	  entryPointId = null;

	  if (hasValue(entryPointParam)) {
	    entryPointId = entryPointParam[0];
	  }

	  if (action.equals("RemoveEntryPoint")) { // Remove the selected Entry Point
	    service = applyServiceFromRequest(_request, session);
	    // Removal works on every selected entry point, while opening uses only the first one.
	    if (hasValue(entryPointParam))
	      for (int i = 0; i < entryPointParam.length; ++i)
		service.removeEntryPoint(entryPointParam[i]);  
	    serviceTemplate.genPage(_response, session, service);
	  } else if (action.equals("OpenEntryPoint")) { // Edit the selected Entry Point
	    service = applyServiceFromRequest(_request, session);
	    if (hasValue(entryPointParam)) {
	      NdDeployRulesServiceEntryPointConfig entryPoint;
	      entryPoint = service.getEntryPoint(entryPointId);
	      // The entry-point handlers read the service from the session, not from the request, so
	      // it has to be recorded before the entry-point page is shown.
	      session.setCurrentUserService(service);
	      entryPointTemplate.genPage(_response, session, entryPoint);
	    } else
	      serviceTemplate.genPage(_response, session, service);
	  } else if (action.equals("AddEntryPoint")) { // Add an Entry Point
	    service = applyServiceFromRequest(_request, session);
	    NdDeployRulesServiceEntryPointConfig entryPoint;
	    entryPoint = service.addNewEntryPoint();
	    // The new entry point is added to the service before its page is shown, and the service is
	    // recorded as current for the handlers that follow.
	    session.setCurrentUserService(service);
	    entryPointTemplate.genPage(_response, session, entryPoint);
	  }
        }
      }
    } catch (NdConfigWizException _e) {
      errorTemplate.genPage(_response, session, _e);
    }
  }
  
  /**
   * Handles the entry-point page. "ok" applies the fields and returns to the service page; the
   * "constructor" and "initializer" script actions re-resolve so the arguments factory switches
   * shape, then redraw. List buttons are routed by the suffix in their name. Otherwise the fields
   * are just reapplied and the page redrawn.
   */
  private void handleEntryPoint(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
    String action;
    boolean foundAction = false;
    NdUISession session;
    String ok;
    String scriptAction;
    String sessionId;
    NdDeployRulesServiceEntryPointConfig entryPointConfig;
    
    ok = _request.getParameter("ok");
    scriptAction = _request.getParameter("scriptAction");
    sessionId = _request.getParameter("sessionId");
    
    session = sessionMgr.getSession(sessionId);
    action = null;

    if (session == null) {
      showNewSession(_request, _response, true);
      return;
    }

    // The current service is read before anything else, so "ok" returns to the service from which
    // this entry point was opened.
    NdUIUserService service = session.getCurrentUserService();    
      
    try {
      if (ok != null) { // Save Entry Point structure from request data, and decide where to send user next
	applyEntryPointFromRequestChecked(_request, session);
	serviceTemplate.genPage(_response, session, service);
      } else if (scriptAction.equals("constructor")) { // Construct/Pojo argument constructor/initializer toggling
	entryPointConfig = resolveEntryPoint(_request, session);
	entryPointTemplate.genPage(_response, session, entryPointConfig);
      } else if (scriptAction.equals("initializer")) { // Construct/Pojo argument constructor/initializer toggling
	entryPointConfig = resolveEntryPoint(_request, session);
	entryPointTemplate.genPage(_response, session, entryPointConfig);
      } else { 
	// Go through the request parameters and find out which button has been
	// pushed.						

	Enumeration parameters = _request.getParameterNames();

	while (parameters.hasMoreElements()) {
	  action = (String)parameters.nextElement();

	  if (action.startsWith("MoveUp") ||
		action.startsWith("MoveDown") ||
		action.startsWith("RemoveEntity") ||
		action.startsWith("AddEntity") ||
		action.startsWith("SetSelection")) {
		  foundAction = true;
		  action = action.substring(0, action.indexOf("."));  
	    break;
	  }
	}

	if (foundAction) { // User has interacted with list box
	  // "_inv" is tested first, then "_arg"; any other suffix edits the mapping classes.
	  if (action.indexOf("_inv") != -1)
	    entryPointConfig = applyInvocationAction(_request, _response, session, action);
	  else if (action.indexOf("_arg") != -1)
	    entryPointConfig = applyArgumentAction(_request, _response, session, action);	
	  else
	    entryPointConfig = applyMappingAction(_request, _response, session, action);	
	  entryPointTemplate.genPage(_response, session, entryPointConfig);
	} else {
	  entryPointConfig = resolveEntryPoint(_request, session);
	  entryPointTemplate.genPage(_response, session, entryPointConfig);
	}
      }
    } catch (NdConfigWizException _e) {
      errorTemplate.genPage(_response, session, _e);
    }
  }
  
  /**
   * Routes the error page's buttons back to the server page or the file-entry page by comparing
   * with labels from NdStrings; any other action writes no response.
   */
  private void handleError (HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException {
    NdUISession session;
    String action;
    String sessionId;
    
    action = _request.getParameter("action");
    sessionId = _request.getParameter("sessionId");
    
    session = sessionMgr.getSession(sessionId);

    if (session == null) {
      showNewSession(_request, _response, true);      
      return;
    }
          
    if (action.equals(NdStrings.get("GoServerConfiguration"))) {
      serverTemplate.genPage(_response, session);
    } else if (action.equals(NdStrings.get("GoFileEntry"))) {
      fileEntryTemplate.genPage(_response, session);
    }
  }
  
  /**
   * Appends the smallest integer from 1 up that no existing service uses, e.g. base "Service" with
   * Service1 and Service2 taken gives "Service3"; a number is always appended, and a null base
   * becomes "null" through String.valueOf.
   */
  public static String makeNameUnique (String _base, NdUIUserServer _server) {
    int i;
    
    i = 1;
    while (_server.hasService(new StringBuffer(String.valueOf(_base)).append(i).toString()))
      ++i;
    return new StringBuffer(String.valueOf(_base)).append(i).toString();
  }
  
  /**
   * Same numbering as the service version, checked against the service's entry-point ids.
   */
  public static String makeNameUnique (String _base, NdUIUserService _service) {
    int i;
    
    i = 1;
    while (_service.hasEntryPoint(new StringBuffer(String.valueOf(_base)).append(i).toString()))
      ++i;
    return new StringBuffer(String.valueOf(_base)).append(i).toString();
  }

  /**
   * Every GET starts a new wizard session on the file-entry page, with no alert.
   */
  public void doGet (HttpServletRequest _request, HttpServletResponse _response) 
    throws ServletException, IOException {
    
    showNewSession(_request, _response, false);
  }

  /**
   * Dispatches on the hidden "currentPage" field, which must be posted; an unrecognized value gets
   * no response body.
   */
  public void doPost(HttpServletRequest _request, HttpServletResponse _response) 
    throws ServletException, IOException {
   
    String currentPage = _request.getParameter("currentPage");    
    String action = _request.getParameter("action");
    
    if (currentPage.equals("FileEntry")) 
      handleFileEntry(_request, _response);
    else if (currentPage.equals("Navigation")) 
      handleNavigation(_request, _response);
    else if (currentPage.equals("Server")) 
      handleServer(_request, _response);
    else if (currentPage.equals("Service")) 
      handleService(_request, _response);
    else if (currentPage.equals("EntryPoint")) 
      handleEntryPoint(_request, _response);
    else if (currentPage.equals("Error")) 
      handleError(_request, _response);
  }
  
  /**
   * Sets up the session manager, resolves the base directory, loads NdConfigWizServlet.properties
   * from it and builds the page templates. A missing base directory or an unreadable properties
   * file aborts init with a ServletException.
   */
  public void init(ServletConfig _config) throws ServletException {
    super.init(_config);
    
    sessionMgr = new NdUISessionMgr();
    ServletContext servletContext = _config.getServletContext();
    
    try {
      // The base directory is the canonical parent of the web application's root directory.
      baseDir = (new File(String.valueOf(servletContext.getRealPath("/")), "..")).getCanonicalPath();
    } catch (IOException _e) {
      throw new ServletException(NdStrings.get("UnableToObtainBaseDir"), _e);
    }

    if (baseDir == null)
      throw new ServletException(NdStrings.get("UnableToObtainBaseDir"));

    String propertiesFile = new StringBuffer(String.valueOf(baseDir)).append(File.separator).append("NdConfigWizServlet.properties").toString();
    Properties properties = new Properties();

    try {
      FileInputStream propertiesStream = new FileInputStream(new File(propertiesFile));
      try {
        properties.load(propertiesStream);
      } finally {
        // The stream is closed in finally so that a failed load does not leave the file open.
        propertiesStream.close();
      }
    } catch (IOException _e) {
      throw new ServletException(NdStrings.format("UnableToReadPropertiesMsg", propertiesFile), _e);
    }
    
    // The page directory ends in a separator before being passed to each template.
    String pageDir = new StringBuffer(String.valueOf(baseDir)).append(File.separator).append("webpages").append(File.separator).toString();
    serverTemplate = new NdServerHTMLTemplate(pageDir, properties);
    serviceTemplate = new NdServiceHTMLTemplate(pageDir, properties);
    entryPointTemplate = new NdEntryPointHTMLTemplate(pageDir, properties);
    completeTemplate = new NdCompleteHTMLTemplate(pageDir, properties);
    fileEntryTemplate = new NdFileEntryHTMLTemplate(pageDir, properties);
    errorTemplate = new NdErrorHTMLTemplate(pageDir, properties);
  }

  /**
   * Writes each request header as "name: value" to stderr, followed by a blank line.
   */
  private void printHeaders(HttpServletRequest _request) {
      Enumeration headers = _request.getHeaderNames();
      String header = null;
      while (headers.hasMoreElements()) {
      header = (String)headers.nextElement();
      System.err.println(new StringBuffer("**  ").append(header).append(": ").append(_request.getHeader(header)).toString());
      System.err.println("");
      }
  }

  /**
   * Writes the message and then each element to stderr, or a NULL ARRAY line; indexOfEntry and
   * removeEntry call it, so every list action is logged.
   */
  private void printArray(String[] _array, String _msg) {
    if (_msg != null)
      System.err.println(new StringBuffer("** ").append(_msg).toString());
    
    if (_array == null)
      System.err.println("** NULL ARRAY\n");
    else      
      for (int i = 0; i < _array.length; ++i) {
        System.err.println(new StringBuffer("\t** ").append(_array[i]).toString());
      }
  }
}
