package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.dotnet.NdImportedAssemblyInfo;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.qdeployer.NdDotNetAssemblyManager;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
*
* Default template based file generator used for deployments.
* 
**/
public abstract class NdQDeployerDefFileGeneratorImpl extends NdGenerator
                                                      implements NdQDeployerFileGeneratorImpl
{
   private String                     template;
   private NdQDeployerModel           deploymentDetails;
   /**
    * Cached on the first call to deploymentName(). Later calls to setDeploymentDetails do not
    * clear it, so the name comes from the first model used.
    */
   private String                     cachedDeploymentName;
   /**
    * These values are set by the list tags (fileList, importCopyList, importGACList,
    * importNoCopyList) just before each generate() call, so nested tags can read the current
    * entry. They keep the last entry's values afterwards.
    */
   private String                     deploymentFileNameValue;
   private String                     deploymentFilePathValue;
   private String                     deploymentDescriptionValue;
   private String                     importAssemblyNameValue;
   private String                     importAssemblyDetailsValue;
   /**
    * Number of generator exceptions already reported by generateFile. It starts at 0 and only
    * grows.
    */
   private int                        reportedExceptionCount;

   
   protected NdQDeployerDefFileGeneratorImpl()
   {
      setGeneratorPrefix( "QDW" );
      reportedExceptionCount = 0;
   }
   
   
   /*****************************************************************************************
    * METHODS USED BY THE GENERATOR
    ****************************************************************************************/
    
   private String stripDirectory( String in )
   {
      // Returns the text after the last FILE_SEP, or the input unchanged when it has none. For
      // example, with "/" as the separator, "gen/src/A.java" gives "A.java".
      String out = null;

      if( in.indexOf( FILE_SEP ) != -1 )
         out = in.substring( in.lastIndexOf( FILE_SEP ) + 1, in.length() );
      else
         out = in;

      return out;
   }

   
   private void removeExcludedTemplates( NdQDeployerModel model, Vector tempNames )
   {
      // Names are collected first and removed in a second pass, because removing from a Vector
      // while enumerating it would skip elements. removeElement drops only the first equal
      // element.
      Vector excluded = new Vector();

      Enumeration e1 = tempNames.elements();
      while ( e1.hasMoreElements() )
      {
         String templName = (String) e1.nextElement();

         if ( model.isTemplateExcluded(templName) )
            excluded.addElement (templName) ;
      }

      if ( excluded.size() > 0 )
      {
         Enumeration e2 = excluded.elements();
         while ( e2.hasMoreElements() )
            tempNames.removeElement( e2.nextElement() ) ;
      }
   }
   

   private GeneratorSource loadIncludeSource( String templateName )
   {
      String  includeTemplate = null;

      try
      {
         // Include templates are read from the "_include" folder. A null model makes loadTemplate
         // use the stored deployment details. The checked failure is wrapped so that the include
         // tag can throw it.
         includeTemplate = loadTemplate( null, "_include"+FILE_SEP+templateName );
      }
      catch( NdServerException e )
      {
         throw new NdWrappedRuntimeException( e );
      }
      
      return new GeneratorSource( this, templateName, includeTemplate );
   }
   
   
   /*****************************************************************************************
    * METHODS USED BY DERIVED CLASSES
    ****************************************************************************************/
    
    
   protected String getFileNameFromTemplate( String template ) 
   {
	   String filename = null;
     
       // The template is first looked up directly as a key. If that fails, the lookup looks for a
       // key formed from an entry's sub path, File.separator and the template. For example, sub
       // path "src" and template "A.java" match the key "src/A.java" on Unix.
       Hashtable fileList = getDeploymentDetails().getDeploymentFiles();
       NdQDeployerFileInfo fInfo = (NdQDeployerFileInfo)fileList.get(template);
       if (fInfo == null) {
    	   for (Enumeration e = fileList.keys(); e.hasMoreElements();) {
      	       String tempName = (String)e.nextElement();
      	       NdQDeployerFileInfo candidate = (NdQDeployerFileInfo)fileList.get(tempName);
      	       String path = candidate.getSubPath();
      	       if (path != null) {
      		       if (tempName.equals(path+File.separator+template)) {
      			        fInfo = candidate;
      			        break;
      		       }
      	       }
      	   }
       }
       if (fInfo != null)
          filename = fInfo.getFileName();	
       return filename;
   }
   
 
   /**
    * Unlike the one-argument form, this does only a direct key lookup and returns null when the
    * template is not a key. The index is passed straight to getFileList.
    */
   protected String getFileNameFromTemplate( String template, int i ) {
   	   String filename = null;
   	   Hashtable fileList = getDeploymentDetails().getDeploymentFiles();
       NdQDeployerFileInfo fInfo = (NdQDeployerFileInfo)fileList.get(template);
       if (fInfo != null) {
          filename = fInfo.getFileList(i);
       }
       return filename;
   }

   /**
   * Get an attribute value. If <code>value</code> is <code>null</code> or the length of the string is 0 
   * then return <code>defaultValue</code> else return <code>value</code>.
   * 
   **/
   protected String getAttribute(String value, String defaultValue)
   {
      if ((value != null) && (value.length() > 0)) return value;
      return defaultValue;
   }

   /***************************************************************************************
    *
    * PUBLIC INTERFACE - METHODS USED BY NdQDeployer OR PROJECTS
    *
    **************************************************************************************/
    
   
   /**
   * Specify the template to use for generation
   * 
   **/
   public void setTemplate( String tempString ) 
   {
      template = tempString;
   }
   
   
   /**
   * Get the template to use for generation
   * 
   **/
   public String getTemplate() 
   {
      return template;
   }
   
   
   /**
   * Sets the {@link NdQDeployerModel} containing the deployment details.
   *
   **/
   public void setDeploymentDetails( NdQDeployerModel deploymentDetails ) 
   {
      this.deploymentDetails = deploymentDetails;
   }
   
   
   /**
   * Get the deployment details
   * 
   **/
   public NdQDeployerModel getDeploymentDetails() 
   {
      return deploymentDetails;
   }

   
   /**
   * Loads and returns the specified template.
   * 
   * @param model the NdQDeployerModel containing the file information 
   * @param template the name of the template to be loaded
   * @return the template
   * @exception NdServerException failed to load the template
   * 
   **/
   protected String loadTemplate( NdQDeployerModel model, String template ) throws NdServerException 
   {
      String result = null;

      // With a null model, the loader comes from the details set by setDeploymentDetails, so those
      // must already be set.
      if (model != null)
         result = getTemplateLoader(model).loadTemplate(template);
       else
         result = getDeploymentDetails().getTemplateLoader().loadTemplate(template);
      return result;
   }
   

   /***************************************************************************************
    *
    * PUBLIC INTERFACE - REQUIRED METHODS USED BY NdQDeployer WHEN GENERATOR IS FILE BASED
    *
    **************************************************************************************/


   /**
   * Generates the specified file.
   * Loads the current template, generates its content and writes it to the file.
   * 
   * @param model the NdQDeployerModel containing the file information
   * @param fileName path and name of the file to be created
   * @exception NdServerException error in generating the file
   * 
   **/
   public void generateFile( NdQDeployerModel model, String fileName ) throws NdServerException 
   {
      File fileToGenerate = new File( fileName );
      // The parent directories are created before any template work, and a failed mkdirs stops
      // generation with ErrorCreatingFile.
      File parentDir = new File( fileToGenerate.getParent() );
      if (!parentDir.exists())
      {
        if (!parentDir.mkdirs())
          throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", fileName));
      }
       
      try
      {
         String templateToGenerate = loadTemplate(model, getTemplate()) ;
         // When the loader returns no template, nothing is written and no exception is thrown, and
         // the stored deployment details are left unchanged.
         if (templateToGenerate != null)
         {  
            // The model is stored before generate() runs because the tag methods called during
            // generation read it through getDeploymentDetails(). The template itself is loaded
            // earlier from the model passed in, not from the stored one.
            setDeploymentDetails (model);
            final String fTemplateToGenerate = templateToGenerate;
            // Generation runs through NdAccessController.doPrivileged. Anything thrown inside
            // run() reaches the catch blocks below, and checked exceptions other than IOException
            // and NdServerException end up under the generic CannotCreateFile message.
            String retString = (String) NdAccessController.doPrivileged( new NdPrivilegedExceptionAction() 
	        {
	        
	         	 public Object run() throws Exception 
	         	 {
				     return generate( new GeneratorSource( NdQDeployerDefFileGeneratorImpl.this, getTemplate(), fTemplateToGenerate ) );
	             }
			 });
			 
            // The file is written before the generator exceptions are checked, so a file with
            // partial output exists even when an NdServerException is thrown below. FileWriter
            // uses the platform default encoding.
            PrintWriter out = new PrintWriter ( new BufferedWriter(new FileWriter(fileToGenerate)));
            out.write(retString);
            out.close();
			
			GeneratorException[] exceptions = getExceptions();

            // getExceptions() is compared with the count already reported, so an exception is
            // raised only when the list has grown since the last call on this instance. A later
            // file then does not fail again for problems that were already reported.
            if( exceptions.length > reportedExceptionCount )
            {
				GeneratorException exception;
				StringBuffer buffer = new StringBuffer();

				// Each entry is formatted as "fileName(line): message", plus the wrapped
				// exception's text on the next line when there is one. For example:
				// "Runner.java(12): unknown tag".
				for( int i = 0; i < exceptions.length; i++ )
				{
					exception = exceptions[ i ];
					buffer.append( exception.getFileName() );
					buffer.append( "(" + exception.getLineNumber() + "): " );
					buffer.append( exception.getMessage() );
					buffer.append( "\n" );

					if( exception.getException() != null )
					{
						buffer.append( exception.getException().toString() );
						buffer.append( "\n" );
					}
				}

				// The count is recorded before throwing, so the next generateFile call starts from
				// this length.
				reportedExceptionCount = exceptions.length;
				
				GeneratorException lastException = null;
				if (reportedExceptionCount > 0) {
				    lastException = exceptions[reportedExceptionCount-1];
				}
				// The last collected generator exception becomes the cause, and the message text
				// carries the full list.
				throw new NdServerException( NdStrings.formatTwo(
						"ErrorGeneratingFile", fileName, buffer.toString() ), lastException );
			}
         }
      }
      catch( NdServerException nde )
      {
         throw nde;
      }
      catch( IOException ioe )
      {
        throw new NdServerException(NdStrings.formatOne("CannotCreateFile", fileToGenerate), ioe);
      }
      catch( RuntimeException re )
      {
        throw new NdServerException(NdStrings.formatOne("ErrorWhileCreatingFile", fileToGenerate), re);
      }
      catch( Exception e )
      {
        throw new NdServerException(NdStrings.formatOne("CannotCreateFile", fileToGenerate), e);
      }
   }


   /**
   * User code to be executed after the file generation phase is complete.
   *
   **/
   public void finalizeGeneration( NdQDeployerModel model )
      throws NdServerException 
   {
   }

   
   /**
   * Get the example runner location
   * 
   **/	
   public String getExampleRunner(String template) 
   {
      String fileName = null;
      String depEnv = getDeploymentDetails().getServerConfig().getDeploymentEnvironment();
      // Only "Java" and ".NET" deployment environments can have an example runner. Any other
      // environment, or a template that is not a deployment file key, gives null.
      if ( ("Java".equals(depEnv)) || (".NET".equals(depEnv)) )
      {
      	 Hashtable fileList = getDeploymentDetails().getDeploymentFiles();
         if ( (fileList.containsKey(template)) && (fileList.containsKey(template)))
            fileName = getFileNameFromTemplate(template); 
      }
      return fileName;
   }

   
   /***************************************************************************************
    *
    * PUBLIC INTERFACE - REQUIRED METHODS USED BY THE GENERATOR
    *
    **************************************************************************************/
   
   
   /**
   * Gets the list of template names.
   *
   * @param model the deployment model
   * @return a String array containing the template names
   * @exception NdServerException Error in retrieving templates
   *
   **/
   public String[] getTemplates(NdQDeployerModel model) throws NdServerException 
   {
   	  String[] tNames = new String[0];
   	  
    // An in-memory deployment generation returns an empty array before any loader is created.
    if (model.isInMemoryDeploymentGenerationEnabled()) { // No templates are returned when generating in-memory deployment
      return tNames;
    }
      NdQDeployerTemplateLoader loader = getTemplateLoader(model);
      // The vendor path is set before getTemplates() so that the loader builds its table for that
      // path.
      loader.setVendorRelativePath(getVendorRelativePath());
      Hashtable templateTable = loader.getTemplates();
      
      Vector v = new Vector(templateTable.size());
      Enumeration e = templateTable.keys() ;
      while ( e.hasMoreElements() )
   	     v.addElement (e.nextElement());

      // Don't return to the user when the 'required' templates are missing
      if (!model.hasRequiredTemplates(v))
         throw new NdServerException( NdStrings.get("ErrorRequiredTemplatesMissing") );

      // Remove all the excluded (from the model) templates
      removeExcludedTemplates( model, v );
              
      tNames = new String[v.size()];
	  for (int i = 0; i < v.size(); i++) {
	  		 // The result holds the table's values for the remaining keys, not the keys
	  		 // themselves, in Hashtable order.
	  		 tNames[i] = (String)templateTable.get(v.elementAt(i));
      }
   
      return tNames;
   }
   
   
   /**
   * Gets the file name of the generated file based on the template name.
   * 
   **/
   public String getGeneratedFileName(String template, boolean includeAbsolutePath) 
   {
      // A missing file name becomes "unknown". Backslashes are turned into forward slashes first.
      // Without the absolute path, only the part up to the first slash is dropped, so
      // "gen\src\A.java" gives "src/A.java".
      String fileName = getFileNameFromTemplate(template);
      
       // Fall back to a placeholder name when no file name is known.
    	if (fileName == null)
    		fileName = "unknown";
    
        String temp = fileName.replace('\\','/');
      if (!includeAbsolutePath)
      {
         if (temp.indexOf('/')!= -1)
         {
            temp = temp.substring(temp.indexOf('/') + 1);
         }
      }
      return temp;
   }


   /**
   * Get the {@link NdQDeployerTemplateLoader}.
   * 
   **/
   public abstract NdQDeployerTemplateLoader getTemplateLoader(NdQDeployerModel model);


   /***************************************************************************************
    *
    * TAG IMPLEMENTATION
    *
    **************************************************************************************/

   /**
    * Remote debugging comment block.
    */
   private final static String REMOTE_DEBUGGING_MESSAGE =
   "<h3>Debugging A Deployed Rule Service</h3> <p>The Advisor Builder " +
   "documentation contains extensive information on how to debug a deployed " +
   "rule service.  For more information, see <em>Debugging A  Deployed Rule " +
   "Service</em> (this is a sub-section of the <em>Debugging Your Blaze " +
   "Advisor Project</em> chapter).</p>\n";


   /**
    * Placeholder name used when no name is known.
    */
   protected static final String UNKNOWN_NAME = "unknown";



   /**
    * Returns the default "remote debugging message" for a deployed rule service.
    * <p>The default implementation returns {@link #REMOTE_DEBUGGING_MESSAGE}
    * unless remote debugging is not in use.</p>
    * <p>Subclasses may override to provide vendor-specific remote debugging
    * information.</p>
    * @return The remote debugging comment block, or an empty string
    */
   public String defaultRemoteDebuggingMessage()
   {
      // An empty string, not null, when remote debugging is not used, so the template emits
      // nothing.
      return getDeploymentDetails().usesRDebugConfig() ? REMOTE_DEBUGGING_MESSAGE : "";
   }

   /**
    * Get the deployment description.
    *
    * @return The deployment description
    */
   public String deploymentDescription()
   {
      return deploymentDescriptionValue;
   }
   
   
   public void deploymentDescription( String in )
   {
      deploymentDescriptionValue = in;
   }
   

   /**
    * Get the file name.
    *
    * @return The file name
    */
   public String deploymentFileName()
   {
      return deploymentFileNameValue;
   }
   
   
   public void deploymentFileName( String in )
   {
      deploymentFileNameValue = in;
   }


   /**
    * Get the file path.
    *
    * @return The file path
    */
   public String deploymentFilePath()
   {
      return deploymentFilePathValue;
   }
   
   
   public void deploymentFilePath( String in )
   {
      deploymentFilePathValue = in;
   }
   

   /**
    * Get the deployment name.
    *
    * @return The deployment name
    */
   public String deploymentName()
   {
      if (cachedDeploymentName == null)
        cachedDeploymentName = getDeploymentDetails().getServerConfig().getName();
      return cachedDeploymentName;
   }
   
   
   /**
    * Get the import assembly name.
    *
    * @return The import assembly name.  The default value is <b>null</b>
    */
   public String importAssemblyName()
   {
      return importAssemblyNameValue;
   }
   
   
   public void importAssemblyName( String in )
   {
      importAssemblyNameValue = in;
   }


   /**
    * Get the import assembly details.
    *
    * @return The import assembly details.  The default value is <b>null</b>
    */
   public String importAssemblyDetails()
   {
      return importAssemblyDetailsValue;
   }
   
   
   public void importAssemblyDetails( String in )
   {
      importAssemblyDetailsValue = in;
   }


   /**
    * Get the directory location.
    *
    * @return The directory location. The default value is ".".
    */
   public String directory()
   {
      // Always ".", whatever the deployment details.
      return ".";
   }


   /**
    * Get the directory containing the files with forward slashes.
    *
    * @return The directory containing the files with forward slashes.
    */
   public String directoryFSlash()
   {
      String directory = getDeploymentDetails().getDeploymentCode().getDirectory();
      // For example, "C:\dep\out" becomes "C:/dep/out".
      if (directory.indexOf('\\')!=-1)
      {
         directory = directory.replace('\\','/');
      }
      return directory;
   }


   /**
    * Return the example runner location if available.
    *
    */
   public String exampleRunner()
   {
      final String PREFIX = "PrefixRunner";
      String extension = null;

      // Derive the correct file name extension
      //
      String tTargetLanguage  = getDeploymentDetails().getSubConfig().getTargetLanguage();

      // A null or unrecognized target language falls back to ".java". For example, "C#" looks for
      // "PrefixRunner.cs".
      if ( tTargetLanguage != null )
      {
         if ( tTargetLanguage.equals("J#")) extension = ".jsl";
         else if ( tTargetLanguage.equals("C#"))  extension = ".cs";
         else if ( tTargetLanguage.equals("Visual Basic") ) extension = ".vb";
         else extension = ".java";
      }
      else
         extension = ".java";

      // Check if the runner file is present in the deployment files
      //
      final String exampleRunner = PREFIX + extension;
      return getExampleRunner( exampleRunner );
   }
    

   /**
    * Get the file name generated from a template.
    *
    * @param attrib The required attribute containing the template name
    * @param attrib The required attribute containing the includeAbsolutePath
    *               option, used true/false
    *
    * @return The file name generated from a template.
    */
   public String generatedFileName( CommandAttributes attrib )
   {
      String template = attrib.getProperty("template");
      // new Boolean(String) is true only for "true", ignoring case. A missing attribute gives
      // false, which means the relative name.
      boolean absolutePath = new Boolean(attrib.getProperty("useFullName")).booleanValue();
  
      return getGeneratedFileName(template, absolutePath);
   }
   
   
   /**
    * Get a newline character.
    *
    * @return A newline character
    */
   public String newLine()
   {
      return "\n";
   }

      
   /**
    * Get a tab character.
    *
    * @return A tab character
    */
   public String tab()
   {
      return "\t";
   }


   /**
    * Get the current date and time in string format, which can be used as a timestamp in templates.
    *
    * @return The current date and time string
    */
   public String now()
   {
      // This uses Date.toString(), which gives the default time zone format, for example "Mon Jan
      // 05 10:15:00 UTC 2009".
      return (new Date()).toString();
   }


   /**
    * Get the class prefix. Possibly capitalize the first character of the
    * prefix.
    *
    * @param attrib The required attribute containing the "capitalizeFirstChar"
    *               setting, used true/false
    *
    * @return The class prefix
    */
   public String prefix(CommandAttributes attrib) {
      boolean capital = new Boolean(attrib.getProperty("capitalizeFirstChar")).booleanValue();

      String prefix = getDeploymentDetails().getDeploymentCode().getPrefix();
      // Capitalizing requires a non-empty prefix, because substring(0,1) fails on an empty string.
      if (capital)
         // Converting the first params initial character to uppercase
         prefix = prefix.substring(0,1).toUpperCase() + prefix.substring(1,prefix.length());
      return prefix;
   }


   /**
    * Get the project runner name.
    *
    * @return The project runner name
    */
   public String projectRunner()
   {
      String runnerName      = null;
      final String tRunnerName      = "PrefixRunner.java";
      String key = null ;

      Hashtable fileList  = getDeploymentDetails().getDeploymentFiles();
      Enumeration keys     = fileList.keys() ;
      Enumeration values   = fileList.elements() ;
      // Each key is paired with its value by advancing the keys() and elements() enumerations
      // together, so both must visit entries in the same order. The runner name is the generated
      // file name of the runner entry, without directory, up to its last dot, so "gen/MyRunner.java"
      // gives "MyRunner".
      while ( values.hasMoreElements() )
      {
         key = (String) keys.nextElement() ;
         NdQDeployerFileInfo val = (NdQDeployerFileInfo) values.nextElement() ;

         if (key.equals (tRunnerName))
         {
            String name = stripDirectory(val.getFileName());
            int last = name.lastIndexOf (".");
            runnerName = name.substring(0,last);
            break;
         }
      }
      return runnerName;
   }


   /**
    * Get the project service name.
    *
    * @param attrib The required attribute containing the "capitalizeFirstChar" setting, used true/false
    * @param attrib The required attribute containing the "capitalizeFirstCharAndAfterUnderscore" setting, used true/false
    *
    * @return The project service name
    */
   public String title(CommandAttributes attrib) {
      boolean capitalize1 = new Boolean(attrib.getProperty("capitalizeFirstChar")).booleanValue();
      boolean capitalize2 = new Boolean(attrib.getProperty("capitalizeFirstCharAndAfterUnderscore")).booleanValue();
      String path = getDeploymentDetails().getServerConfig().getName();

      // capitalizeFirstCharAndAfterUnderscore also capitalizes the first character. Either flag
      // needs a non-empty server config name.
      if (capitalize1 || capitalize2) {
         // Converting the first params initial character to uppercase
         path = path.substring(0, 1).toUpperCase() + path.substring(1, path.length());
      }
      if (capitalize2) {
         // Capitalizing the first params char. after occurence of "_"
         int index1 = 0 ;
         // The index is moved past each underscore, and the character that follows is uppercased.
         // Searching then resumes from that position. For example, "my_rule_service" becomes
         // "My_Rule_Service". The loop stops at a trailing underscore.
         for (index1 = 0 ; (index1 = path.indexOf("_", index1 )) >= 0 ;)
         {
            index1++;
            if (index1 >= path.length())
               break;
            path = path.substring(0,index1) + path.substring(index1,index1 + 1).toUpperCase() + path.substring(index1 + 1 ,path.length());
         }
      }
      return path;
   }


   /**
    * Comment tag; produces no output.
    *
    * @return Always <b>null</b>
    */    
   public String comment( CommandAttributes attrib )
   {
      return null;
   }


   /**
    * Get the list of generated files.
    *
    * @return The source generated once for each displayed file
    */
   public String fileList( GeneratorSource source )
   {
      String filelist = "";
      String fileVal = "";
      String key = null ;

      Hashtable fileList      = getDeploymentDetails().getDeploymentFiles();
      Hashtable depObjList    = null;
      try {
         // The checked loader exception is rethrown unchecked because this tag method declares no
         // checked exceptions. An entry with no description gets a null description.
         depObjList  = getTemplateLoader(getDeploymentDetails()).getFileDescriptions();
      } catch (NdServerException ne) {
         throw new NdServerRuntimeException(ne);
      }
      Enumeration keys    = fileList.keys() ;
      while ( keys.hasMoreElements() )
      {
         key = (String) keys.nextElement() ;
         NdQDeployerFileInfo val = (NdQDeployerFileInfo) fileList.get(key);

         // The invoker mapper result template expands to one output per entry in its file list,
         // whatever its selected or suppressed flags. Every other entry is output once, and only
         // when it is selected and not display-suppressed.
         if (key != null && key.equals(deploymentDetails.getInvokerMapperEntryPointResultTemplate())) {
            String[] files = val.getFileList();

            if (files != null && files.length > 0) {              
               for (int fileCounter = 0; fileCounter < files.length; fileCounter++) {
                  fileVal = files[fileCounter];
                  deploymentFileName(stripDirectory(fileVal));
                  deploymentFilePath(fileVal);
                  deploymentDescription((String) depObjList.get(key));

                  filelist += generate(source);
               }
            }
         }
         else {
            if ( val.isSelected() && (val.isDisplaySuppressed() == false) )
            {
               fileVal = val.getFileName();
               deploymentFileName(stripDirectory(fileVal));
               deploymentFilePath(fileVal);
               deploymentDescription((String) depObjList.get(key));

               filelist += generate(source);
            }
         }
      }

      return filelist;
   }   


   /**
    * Generate the source once for each copied imported assembly, sorted by name.
    *
    * @return The generated text
    */
   public String importCopyList( GeneratorSource source )
   {
      NdDotNetAssemblyManager mgr = getDeploymentDetails().getAssemblyManager();

      // The assembly copy object is expected to be present
      //
      NdBaseObject.advAssert(mgr.getAssemblyCopyObject() != null);

      String filelist = "";
      Hashtable impFileList = mgr.getImpAssembliesCopied();
      // Keys are copied into an array so that they can be sorted by the assembly copy object,
      // which must be present. An empty table yields "".
      String[] impAssemblies = new String[impFileList.size()];

      int k=0;
      for (Enumeration e = impFileList.keys(); e.hasMoreElements();k++) {
         impAssemblies[k] = (String)e.nextElement();
      }
      
      mgr.getAssemblyCopyObject().sortStringArray(impAssemblies);
      
      for (int j=0;j<impAssemblies.length;j++) {
         importAssemblyDetails(mgr.getAssemblyCopyObject().getImportAssemblyDetails(impFileList, impAssemblies[j]));
         importAssemblyName(mgr.getAssemblyCopyObject().getImportAssemblyName(impFileList, impAssemblies[j]));
         filelist += generate(source);
      }

      return filelist;
   }   


   /**
    * Generate the source once for each imported assembly that is not copied, sorted by name.
    *
    * @return The generated text
    */
   public String importNoCopyList( GeneratorSource source )
   {
      NdDotNetAssemblyManager mgr = getDeploymentDetails().getAssemblyManager();

      // The assembly copy object is expected to be present
      //
      NdBaseObject.advAssert(mgr.getAssemblyCopyObject()!= null);

      String filelist = "";
      // This has the same shape as importCopyList but reads the assemblies that are not copied.
      Hashtable impFileList = mgr.getImpAssembliesNotCopied();
      String[] impAssemblies = new String[impFileList.size()];

      int k=0;
      for (Enumeration e = impFileList.keys(); e.hasMoreElements();k++) {
         impAssemblies[k] = (String)e.nextElement();
      }
      
      mgr.getAssemblyCopyObject().sortStringArray(impAssemblies);
      
      for (int j=0;j<impAssemblies.length;j++) {
         importAssemblyDetails(mgr.getAssemblyCopyObject().getImportAssemblyDetails(impFileList, impAssemblies[j]));
         importAssemblyName(mgr.getAssemblyCopyObject().getImportAssemblyName(impFileList, impAssemblies[j]));
         filelist += generate(source);
      }

      return filelist;
   }   


   /**
    * Get the Project reference list.
    *
    * @return The Project references
    */
   public String importProjectReferenceList()
   {
      // Always uses non-relative hint paths. Copied assemblies are listed first, then explicit GAC
      // imports, each group in Hashtable order.
      return buildReferenceXml(false);
   }   
   
   
   /**
    * Generate the Project reference list as an XML segment
    * for Visual Studio .NET Project files.
    *
    * @return The Project references in XML Format
    */
   String buildReferenceXml(
	  boolean useRelativeHintPath)
   {
      String filelist = "";
      String assemblyName;
	  String hintPath;

      NdDotNetAssemblyManager mgr = getDeploymentDetails().getAssemblyManager();
      Hashtable impFileList = mgr.getImpAssembliesCopied();  
	  Hashtable explicitImportAssemblies = mgr.getExplicitImportedAssembliesInGAC();
     
      // Only copied entries whose value is an NdImportedAssemblyInfo and that are not implicit
      // imports produce a Reference. The name is cut after the last backslash, so
      // "C:\libs\Foo.dll" gives "Foo.dll".
      for (Enumeration e = impFileList.keys(); e.hasMoreElements();) { 
            assemblyName = 	(String)e.nextElement();
			if (impFileList.get(assemblyName) instanceof NdImportedAssemblyInfo)
			{
				NdImportedAssemblyInfo assemblyInfo = (NdImportedAssemblyInfo)impFileList.get(assemblyName);
				String fullAssemblyName = assemblyName;
				if (!assemblyInfo.isImplicitImport())
				{
				  if (assemblyName.lastIndexOf('\\')!=-1) {
					 fullAssemblyName = assemblyName.substring(assemblyName.lastIndexOf('\\') + 1) ;
				  }
				
				  // With a relative hint path the assembly is referenced from the parent folder
				  // ("..\Foo.dll"). Otherwise the hint path is just the file name.
				  if (useRelativeHintPath)
				  {
					  filelist += "    <Reference Include=\"" + fullAssemblyName + "\">\n";
                      filelist += "      <Name>" + fullAssemblyName + "</Name>\n";  					  
					  filelist += "      <HintPath>..\\" + fullAssemblyName + "</HintPath>\n"; 
				  }
				  else
				  {
					  filelist += "    <Reference Include=\"" + fullAssemblyName + "\">\n";
                      filelist += "      <Name>" + fullAssemblyName + "</Name>\n";  					  
					  filelist += "      <HintPath>" + fullAssemblyName + "</HintPath>\n";
				  }				  
                    filelist += "    </Reference>\n";
				}
		    }
	    }


	 // Explicit imports in the GAC keep the hint path stored in their NdImportedAssemblyInfo
	 // instead of one derived from the name.
	 for (Enumeration e = explicitImportAssemblies.keys(); e.hasMoreElements();) { 
            assemblyName = 	(String)e.nextElement();
			if (explicitImportAssemblies.get(assemblyName) instanceof NdImportedAssemblyInfo)
			{
				NdImportedAssemblyInfo assemblyInfo = (NdImportedAssemblyInfo)explicitImportAssemblies.get(assemblyName);
				String fullAssemblyName = assemblyName;
				if (assemblyName.lastIndexOf('\\')!=-1) {
					fullAssemblyName = assemblyName.substring(assemblyName.lastIndexOf('\\') + 1) ;
				  }

				 hintPath = assemblyInfo.getHintPath();	
				 filelist += "    <Reference Include=\"" + fullAssemblyName + "\">\n";
                 filelist += "      <Name>" + fullAssemblyName + "</Name>\n";  					  
				 filelist += "      <HintPath>" + hintPath + "</HintPath>\n"; 
                 filelist += "    </Reference>\n";
			}
	    }

      return filelist;
   }   


   /**
    * Get a newline delimited list of DLLs to copy to final assembly.
    *
    * @return A newline delimited list of copy statements of DLLs
    */
   public String copyImportAssembly()
   {
      NdDotNetAssemblyManager mgr = getDeploymentDetails().getAssemblyManager();

      String fileList = "";
      String assemblyName;
      String confileName;

      Hashtable impFileListCopied = mgr.getImpAssembliesCopied();
      Hashtable impFileListInGAC = mgr.getImpAssembliesNotCopied();

      // The array is sized for both tables. The first loop advances k in its update clause and the
      // second advances it inline, so both groups fill the array in sequence with no gaps.
      String[] impAssemblies = new String[impFileListCopied.size() + impFileListInGAC.size()];

      int k=0;
      for (Enumeration e = impFileListCopied.keys(); e.hasMoreElements();k++) 
          impAssemblies[k] = (String)e.nextElement();

      for (Enumeration e = impFileListInGAC.keys(); e.hasMoreElements();) 
         impAssemblies[k++] = (String)e.nextElement();

      mgr.getAssemblyCopyObject().sortStringArray(impAssemblies);

      for (int j=0;j<impAssemblies.length;j++) 
           
      {
         assemblyName = impAssemblies[j];
           confileName = impAssemblies[j] ;
          if (assemblyName.lastIndexOf('\\')!=-1)
                confileName = assemblyName.substring(assemblyName.lastIndexOf('\\') + 1) ;
         // One line per assembly, sorted by full path, for example "copy C:\libs\Foo.dll Foo.dll".
         fileList  += "copy "  + assemblyName + " " + confileName + "\n";
      }

      return fileList;
   }   
   
   
   /**
    * Generate the source once for each imported GAC assembly, sorted by name.
    *
    * @return The generated text
    */
   public String importGACList( GeneratorSource source )
   {
      NdDotNetAssemblyManager mgr = getDeploymentDetails().getAssemblyManager();

      // The assembly copy object is expected to be present
      //
      NdBaseObject.advAssert(mgr.getAssemblyCopyObject()!= null);

      String filelist = "";
      Hashtable gacList = mgr.getImpAssembliesInGAC();
      String[] impAssemblies = new String[gacList.size()];

      int k=0;
      for (Enumeration e = gacList.keys(); e.hasMoreElements();k++) {
         impAssemblies[k] = (String)e.nextElement();
      }
      
      mgr.getAssemblyCopyObject().sortStringArray(impAssemblies);
      
      for (int j=0;j<impAssemblies.length;j++) {
         // For GAC entries, importAssemblyDetails holds the full name and importAssemblyName holds
         // the hint path.
         NdImportedAssemblyInfo impAssemblyInfo  = (NdImportedAssemblyInfo)gacList.get(impAssemblies[j]);
         importAssemblyDetails(impAssemblyInfo.getFullName());
         importAssemblyName(impAssemblyInfo.getHintPath());
         filelist += generate(source);
      }

      return filelist;
   }   
   
   
   /*****  GENERATOR TAG IMPLEMENTATIONS ************************/


   /**
    * Check if the deployment has an example runner.
    *
    * @param s The generation source containing the code segment
    */
   public String hasExampleRunner( GeneratorSource s )
   {
      final String PREFIX = "PrefixRunner";
      String extension = null;
      String tempRunner = "", exampleRunner_file;

      // Derive the correct file extension
      //
      String tTargetLanguage  = getDeploymentDetails().getSubConfig().getTargetLanguage();
      // The extension rule is the same as in exampleRunner(). The source is generated at most
      // once, and "" is returned when no runner file is found.
      if (tTargetLanguage != null) {
         if ( tTargetLanguage.equals("J#")) {
            extension = ".jsl";
            exampleRunner_file = PREFIX + extension;
            if (getExampleRunner(exampleRunner_file) != null)
               tempRunner = generate( s );
         }
         else if ( tTargetLanguage.equals("C#")) {
            extension = ".cs";
            exampleRunner_file = PREFIX + extension;
            if (getExampleRunner(exampleRunner_file) != null)
               tempRunner = generate( s );
         }
         else if ( tTargetLanguage.equals("Visual Basic") ) {
            extension = ".vb";
            exampleRunner_file = PREFIX + extension;
            if (getExampleRunner(exampleRunner_file) != null)
               tempRunner = generate( s );
         }
         else  {
            extension = ".java";
            exampleRunner_file = PREFIX + extension;
            if (getExampleRunner(exampleRunner_file) != null)
               tempRunner = generate( s );
         }         
      }
      else {
         extension = ".java";
         exampleRunner_file = PREFIX + extension;
         if (getExampleRunner(exampleRunner_file) != null)
            tempRunner = generate( s );
      }
 
      return tempRunner;
   }


   /**
    * Check if the prefix is available.
    *
    * @param source The generation source containing the code segment
    * @param attrib The optional attribute containing the boolean value "value", used true/false
    *               ("true" is used if not specified).
    */
   public String hasPrefix( GeneratorSource source, CommandAttributes attrib )
   {
      String tempRunner = "";
      String switchValue = getAttribute(attrib.getProperty("value"), "true");
      boolean value = new Boolean(switchValue).booleanValue();      
      // The same attributes are passed to prefix(), so capitalizeFirstChar on this tag also
      // applies there. The value attribute defaults to "true", and the source is generated when
      // prefix presence matches it.
      String prefixValue = prefix(attrib);
      boolean hasPrefix = ((prefixValue != null) && (prefixValue.length() > 0));
      if ( (value==true)&&(hasPrefix) )
         tempRunner = generate( source );
      else if ( (value==false)&&(!hasPrefix) )
         tempRunner = generate( source );

      return tempRunner;
   }


   /**
    * Check if the remote debugging is enabled.
    *
    * @param s The generation source containing the code segment
    */
   public String hasRemoteDebugging( GeneratorSource s )
   {
      String tempRunner = "";
      if ( getDeploymentDetails().usesRDebugConfig() )
         tempRunner = generate( s );

      return tempRunner;
   }


   /**
    * Check if there is an import copy list to display.
    *
    * @param s The generation source containing the code segment
    */
   public String hasImportCopyList( GeneratorSource s )
   {
      String tempRunner = "";
      // This also counts explicit GAC imports, matching buildReferenceXml, which writes both
      // groups.
      if ( (getDeploymentDetails().getAssemblyManager().getImpAssembliesCopied().size() > 0) ||
            getDeploymentDetails().getAssemblyManager().getExplicitImportedAssembliesInGAC().size() > 0 )
         tempRunner = generate( s );

      return tempRunner;
   }


   /**
    * Check if there is an import no copy list to display.
    *
    * @param s The generation source containing the code segment
    */
   public String hasImportNoCopyList( GeneratorSource s )
   {
      String tempRunner = "";
      if ( getDeploymentDetails().getAssemblyManager().getImpAssembliesNotCopied().size() > 0 )
         tempRunner = generate( s );

      return tempRunner;
   }

   /**
    * Check if there are assemblies to copy to final assembly directory.
    *
    * @param s The generation source containing the code segment
    */
   public String hasAssembliesToCopy( GeneratorSource s )
   {
      String tempRunner = "";
      // The condition covers the same two tables that copyImportAssembly combines.
      if ( (getDeploymentDetails().getAssemblyManager().getImpAssembliesCopied().size() > 0) ||
             (getDeploymentDetails().getAssemblyManager().getImpAssembliesNotCopied().size() > 0) )
         tempRunner = generate( s );

      return tempRunner;
   }

   /**
    * Check if there is an import gac list to display.
    *
    * @param s The generation source containing the code segment
    */
   public String hasImportGACList( GeneratorSource s )
   {
      String tempRunner = "";
      if (getDeploymentDetails().getAssemblyManager().getImpAssembliesInGAC().size() > 0)
         tempRunner = generate( s );

      return tempRunner;
   }


   /**
    * Embed a template file in the current template.
    *
    * @param attrib The attribute "filename" naming the template to include
    */
   public String include( CommandAttributes attrib)
   {
      // The "filename" attribute names a file in the include folder. A load failure surfaces as
      // NdWrappedRuntimeException.
      String includeTemplate = attrib.getProperty( "filename" );
      GeneratorSource includeSource = loadIncludeSource( includeTemplate );
      
      if (includeSource != null)
         return generate( includeSource );
      else
         return null;
   }


   /**
    * Check if the logger option was selected in the deployment wizard.
    *
    * @param source The generation source containing the code segment
    * @param attrib The optional attribute containing the boolean value "value", used true/false
    *               ("true" is used if not specified).
    */
   public String usesDebugLogger( GeneratorSource source, CommandAttributes attrib )
   {
      String code = null;
      String switchValue = getAttribute(attrib.getProperty("value"), "true");

      // Any value other than "true" selects the inverse test. Unlike the has* tags, this returns
      // null rather than "" when nothing is generated.
      if (new Boolean(switchValue).booleanValue()) {
         if (getDeploymentDetails().isDebugLogger())
            code = generate( source );
      }
      else {
         if (!getDeploymentDetails().isDebugLogger())
            code = generate( source );
      }
      return code;
   }

   
   /**
    * Check if the Initializer option was selected in the deployment wizard.
    *
    * @param source The generation source containing the code segment
    * @param attrib The optional attribute containing the boolean value "value", used true/false
    *               ("true" is used if not specified).
    */
   public String usesInitializer( GeneratorSource source, CommandAttributes attrib )
   {
      String code = null;
      String switchValue = getAttribute(attrib.getProperty("value"), "true");

      // The switch works the same way as in usesDebugLogger, but tests the initializer option.
      if (new Boolean(switchValue).booleanValue()) {
         if (getDeploymentDetails().isInitializer())
            code = generate( source );
      }
      else {
         if (!getDeploymentDetails().isInitializer())
            code = generate( source );
      }
      return code;
   }  
   
   
   /**
    * The default is null, and getTemplates passes it to the loader. Subclasses may return a vendor
    * path.
    */
   public String getVendorRelativePath() 
   {
      return null;
   }
   
}
