/*
 * Builds a web service deployment for a rule project held in a repository directory, then packages
 * it as a war file. Callers first set state through the init methods and addLibJar; generate then
 * runs a deployment session using the project, web server and target directory settings. deploy
 * later scans that target directory for .wsdl, .xsd and .server files and stages them under
 * tmp/WEB-INF with bundled resources and lib jars, then the jar handler zips that tree into the
 * war. So generate should run before deploy, and initDeployDir must have set the war location and
 * name before deploy.
 */
package com.quarilix.server.deploy.webservice.rma;

import com.quarilix.server.deploygen.NdDeploymentSession;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;

import java.io.File;
import java.util.Vector;

public class NdRmaDeploymentGenerator {
  static final String ENTRY_POINT_NAME = "entryPoint";
  static final String ENTRY_POINT_PATH = "entryPoint";
  static final String DYNAMIC_WEB_NAME = "RmaDynamicWeb";
  static final String PACKAGE_NAME = "com.quarilix.server.deploy.webservice.rma";
  static final String PREFIX = "Nd";
  private static final String FILE_SEPARATOR = System.getProperty("file.separator");
  private String repositoryPath="";
  private String projectName="";
  private String projectLabel="";
  private String userName=null;
  private String password=null;
  private String deploymentName="";
  private String deploymentVersion="";
  private String deploymentDescription="";  
  private String serverName;
  private String targetDirectory="";
  private String webServerHost="localhost";
  private String webServerPort="8080";
  private String webServerContext="http://package.name.in.reverse.order";
  /**
   * Entries are loaded with copyResource, so they are classpath resource names resolved against
   * NdJarHandler's package, not file system paths.
   */
  private Vector libJars=new Vector();
  private NdRuleProjectHandler projectHandler;
  private NdJarHandler jarHandler = new NdJarHandler();

  /**
   * Intialize repository connection.
   * 
   * @param path                        repository path 
   * @param name                        project name
   * @param label                       project label
   * 
   */
  public void initRepo(String path, String name, String label)throws Exception{
    this.projectLabel=label;
    this.projectName=name;
    this.repositoryPath=path;
    
    File file =new File(repositoryPath);
    // The fields are assigned before this check, so they keep the rejected values when the
    // exception is thrown.
    if(!file.exists()||!file.isDirectory()){
      throw(new Exception(NdStrings.format("RepositoryNotFound",repositoryPath)));
    }
  }
  
  /**
   * Initialize deployment.
   * 
   * @param name  deployment name
   * @param version deployment version
   * @param description deployment description
   * @param targetDir target directory
   */
  public void initDeployment(String name, String version, String description, String targetDir){
    this.deploymentName=name;
    this.deploymentVersion=version;
    this.deploymentDescription=description;
    this.targetDirectory=targetDir;
    // An existing target directory is emptied of all files and subdirectories, and a missing one
    // is created with its parents, so earlier output is lost.
    jarHandler.initializeDir(new File(targetDirectory));
  }
  
  /**
   * Initialize web server settings.
   * 
   * @param host  host name
   * @param port port number
   * @param context web context
   */
  public void initWebServer(String host,  String port, String context){
    this.webServerHost=host;
    this.webServerPort=port;
    this.webServerContext=context;
  }
  
  /**
   * Initialize deployment directory.
   * 
   * @param targetDir   target directory
   * @param warName     war file name (w/o extension)
   */
  public void initDeployDir(String targetDir, String warName){
    jarHandler.initialize(targetDir,warName);
  }
  
  /**
   * Initialize user credential.
   * 
   * @param userName  user name
   * @param password  password
   */
  public void initUserCredential(String userName, String password){
    this.userName=userName;
    this.password=password;
  }
  
  /**
   * Add jar file path to deploy.
   * 
   * @param jar path
   */
  public void addLibJar(String jar){
    libJars.addElement(jar);
  }
  
  /**
   * Generate deployment
   */
  public void generate() throws Exception{
    // create project handler
    projectHandler=new NdRuleProjectHandler(new File(repositoryPath),projectName,projectLabel,userName,this.password);
    // The try starts after construction, so a failing constructor leaves no handler to close.
    try{
    
    // intialize session
    NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
    NdRuleServiceDefinition svcDef=projectHandler.buildRuleServiceDefinition(mgr,DYNAMIC_WEB_NAME,ENTRY_POINT_PATH,ENTRY_POINT_NAME);
    NdDeploymentDefinition  deployDef=projectHandler.buildDeploymentDefinition(mgr,PACKAGE_NAME,PREFIX);
    
    // All three definitions share the same environment manager, which the config context and
    // session also receive.
    NdSystemDefinition  sysDef=projectHandler.buildSystemDefinition(mgr,webServerHost,webServerPort,webServerContext);
    sysDef.setTargetDirectory(targetDirectory);
   
    
    // create deployment config spec
    NdConfigDefaultsContextImpl cfg = new NdConfigDefaultsContextImpl(mgr,svcDef,deployDef,sysDef);
       
    // open session
    NdDeploymentSession session = new NdDeploymentSession(mgr, cfg);
        
    // initalize session using configuration w/o using UI.
    session.setContext(projectHandler.getPromRulesProject(), projectHandler.getRomSchemaSupport());    
      
    // select all files
    Object[] files=session.getDeploymentFiles().values().toArray();   
    // Every listed file is selected so the session generates all of them without user selection;
    // each value is cast to NdQDeployerFileInfo.
    for(int i=0;i<files.length;i++){
      ((NdQDeployerFileInfo)files[i]).setSelected(true);
    }
    
    // generate deployment
    session.generateDeployment();
    }finally{
    // The handler is closed whether or not generation succeeds.
    projectHandler.close();
    // Cleared so that each generate call opens its own handler.
    projectHandler=null;
    }
  }
  
  /**
   * Deploy.
   */
  public void deploy()throws Exception{
    String patternWEBINF="WEB-INF";
    // For example, a target directory of /out on Unix gives /out/tmp/WEB-INF; the jar handler
    // names entries from the WEB-INF segment, so /out/tmp/WEB-INF/lib/a.jar is stored as
    // WEB-INF/lib/a.jar.
    String deployDir=targetDirectory+FILE_SEPARATOR+"tmp"+FILE_SEPARATOR+patternWEBINF;
    
    // add resources (templates, jars..)
    addResources();
    
    // deploy
    jarHandler.deploy(deployDir);
  }
  
  /**
   * Add resources.
   */
  void addResources()throws Exception{
    String target;
    File targetDir;
    File tmpDir;
    String patternWEBINF="WEB-INF";
    String patternLIB=patternWEBINF+FILE_SEPARATOR+"lib";
    String patternWSDL=patternWEBINF+FILE_SEPARATOR+"wsdl";
    // Relative to the tmp directory; the path matches the package of the provider class copied
    // into it.
    String patternJAVA=patternWEBINF+FILE_SEPARATOR+"classes"+FILE_SEPARATOR+"com"+FILE_SEPARATOR+"quarilix"+FILE_SEPARATOR+"server"+FILE_SEPARATOR+"deploy"+FILE_SEPARATOR+"webservice"+FILE_SEPARATOR+"rma";
    
    // find resourse files in target directory
    targetDir=new File(targetDirectory);
    
    // get wsdl, xsd, server config files 
    String wsdlPath=null;
    String serverConfigPath=null;
    Vector xsdPath=new Vector();
    String webXMLTemplate="webTemplate.xml";
    String providerClass="NdRmaDynamicWebProvider.class";
    String serverConfig="ndconfig.server";
    
    // Only direct children are scanned; each later .wsdl or .server match replaces the earlier
    // one, so just one of each is kept, while every .xsd is kept.
    File[] fileList=targetDir.listFiles();
    for(int i=0;i<fileList.length;i++){
      if(fileList[i].getName().endsWith(".wsdl")){
        wsdlPath=fileList[i].getCanonicalPath();
        
      }else if(fileList[i].getName().endsWith(".xsd")){
        xsdPath.addElement(fileList[i].getCanonicalPath());
        
      }else if(fileList[i].getName().endsWith(".server")){
        serverConfigPath=fileList[i].getCanonicalPath();        
      }
    }
    
    // create tmp directory
    tmpDir=new File(targetDir,"tmp");
    // Clears any tmp tree left by a previous deploy before staging; the scan above has already
    // run, so tmp itself is never picked up.
    jarHandler.initializeDir(tmpDir);
    
    // add WEB-INF
    jarHandler.initializeDir(new File(tmpDir,patternWEBINF));
    // The template is looked up relative to NdJarHandler's package and renamed to web.xml.
    jarHandler.copyResource(webXMLTemplate,new File(tmpDir,patternWEBINF+FILE_SEPARATOR+"web.xml"));
    
    // Add java classes
    jarHandler.initializeDir(new File(tmpDir,patternJAVA));
    jarHandler.copyResource(providerClass,new File(tmpDir,patternJAVA+FILE_SEPARATOR+providerClass));
    
    // Add lib jars
    jarHandler.initializeDir(new File(tmpDir,patternLIB));
    for(int i=0;i<this.libJars.size();i++){
      target=(String)libJars.elementAt(i);
      // Only the last path segment of the resource name is kept for the file name in lib.
      jarHandler.copyResource(target,new File(tmpDir,patternLIB+FILE_SEPARATOR+fileNameOf(target)));      
    }

    // Add wsdl & xsds to wsdl directory
    if(wsdlPath!=null){
      // The wsdl is appended to the schema list so it is copied into the same wsdl directory.
      xsdPath.addElement(wsdlPath);
    }
    if(xsdPath.size()!=0){
      // The wsdl directory is only created when there is at least one file to place in it.
      jarHandler.initializeDir(new File(tmpDir,patternWSDL));      
      for(int i=0;i<xsdPath.size();i++){
        target=(String)xsdPath.elementAt(i);
        jarHandler.copyFile(target,new File(tmpDir,patternWSDL+FILE_SEPARATOR+fileNameOf(target)));
      } 
    }
    
    // add server
    if(serverConfigPath!=null){
      // Whatever its name in the target directory, the server config is stored as ndconfig.server
      // next to the provider class.
      jarHandler.copyFile(serverConfigPath,new File(tmpDir,patternJAVA+FILE_SEPARATOR+serverConfig));      
    }    
  }
  
  /**
   * Handles either separator style by cutting after the last '/' and then after the last '\\'. For
   * example, "a/b\\c.jar" becomes "b\\c.jar" and then "c.jar"; a name with neither separator is
   * returned unchanged.
   */
  private String fileNameOf(String path){
    int index;
    String target=path;
    
    index=target.lastIndexOf("/");
    if(index>=0){
      target=target.substring(index+1);
    }
    index=target.lastIndexOf("\\");
    if(index>=0){
      target=target.substring(index+1);
    }
    return(target);
  }
}
