package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdReducibleClassProviderResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdSystemClassProviderResource;
import com.quarilix.engines.rules.ScopeDescriptorAdapter;
import com.quarilix.engines.rules.SupportLibraryFlags;
import com.quarilix.engines.rules.LibraryLoadingContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.ProductScope;
import com.quarilix.objects.base.ScopeDescriptor;
import com.quarilix.objects.com.ComSupportLibrary;
import com.quarilix.objects.corba.CorbaSupportLibrary;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.Java2SupportLibrary;
import com.quarilix.objects.xml.XmlSupportLibrary;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdNonMarkBufferedInputStream;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Bundles together of all the files necessary to execute a rules project. It
 * has methods to load project resources into memory and to provide an
 * environment in which the project can run.
 */
public class NdServerRulesAgent extends NdRuleAgent
{
   /** Specifies no serialization. */
   public static final int SERIALIZATION_NONE = 0;

   /**
    * Specifies that a project's compiled output is saved uncompressed to a
    * file in the Java serialization format.
    */
   public static final int SERIALIZATION_JAVA = 1;

   /**
    * Specifies that a project's compiled output is saved as a zip file
    * containing a single file.  The file is uncompressed and contains
    * the project's compiled output in the Java serialization format.
    */
   public static final int SERIALIZATION_JAVA_COMPRESSED = 2;

   /**
    * Specifies that a project's compiled output is saved uncompressed to a
    * file in the BLAZE serialization format.
    */
   public static final int SERIALIZATION_BLAZE = 3;

   /**
    * Specifies that a project's compiled output is saved as a zip file
    * containing a single file.  The file is uncompressed and contains
    * the project's compiled output in the BLAZE serialization format.
    */
   public static final int SERIALIZATION_BLAZE_COMPRESSED = 4;

   static final long serialVersionUID = -4056244677789099523L;

   /**
    * Constructs an NdServerRulesAgent.
    */
   public NdServerRulesAgent()   { this ((NdClassLoadingContext) null); }

   /**
    * Constructs an NdServerRulesAgent.
    */
   public NdServerRulesAgent (NdClassLoadingContext classLoadingContext)
   {
      super (classLoadingContext);

      // Setup the built-in facts execution support
      //
      setBuiltInsExecutionSupportFactory( new RulesEngineFactory ());
   }

   /**
    * Constructs an instance of NdServerRulesAgent.  Specifies the project
    * of rules this agent can execute.
    */
   public NdServerRulesAgent (NdProjectResource projectResource)
      { super (projectResource); setBuiltInsExecutionSupportFactory( new RulesEngineFactory ()); }

   /**
    * Creates the appropriate type of server rules agent, based on the
    * resource's rule agent class name.
    *
    * @exception ClassNotFoundException
    * @exception InstantiationException
    * @exception IllegalAccessException
    * @exception NoSuchMethodException
    * @exception IllegalArgumentException
    * @exception InvocationTargetException
    */
   public static NdServerRulesAgent createServerRulesAgent(NdProjectResource projectResource)
      throws ClassNotFoundException, NoSuchMethodException,
      SecurityException, InstantiationException, IllegalAccessException,
      IllegalArgumentException, InvocationTargetException
   {
      NdServerRulesAgent agent;
      String ruleAgentClassName = projectResource.getRuleAgentClassName();
      if (ruleAgentClassName == null || ruleAgentClassName.length() <= 0)
      {
          agent = new NdServerRulesAgent (projectResource); // no rule agent specified, use the generic agent
      }
      else
      {
         NdDotNETTypeReference ref = NdDotNETTypeReference.parse(ruleAgentClassName);
         NdProductInfo.initializeProductsForClass( ref.typeName );
         NdClassLoadingContext classLoadingContext = projectResource.getClassLoadingContext();
         Class agentCls = NdDefaultClassLoadingContext.classForTypeReference( classLoadingContext, ref );
         if (!NdBaseObject.isAssignableFrom(agentClass,agentCls))
         {
            throw new IllegalArgumentException(NdStrings.formatTwo("RuleAgentClassNotInstanceOfNdServerRulesAgent",
               ref.typeName, agentClass.getName() ));
         }

         // all rule agent implementations must have a constructor that takes in NdProjectResource
         //
         Class projectResourceClass = NdDefaultClassLoadingContext.classForName( classLoadingContext, "com.quarilix.engines.rules.NdProjectResource");
         Constructor cons = agentCls.getConstructor(new Class[] { projectResourceClass });
         agent = (NdServerRulesAgent)cons.newInstance(new Object[] { projectResource });
      }

      return agent;
   }

   public boolean isSerializing()
   { return serializing; }

   private transient boolean serializing;

   /**
    * Creates a new instance of {@link NdServerRulesAgent}
    *
    * @param  reader The reader for the serialized data.
    */
   public NdServerRulesAgent (NdObjectReader reader)
   { super (reader); }

   /**
    * Reads the serialized data in an object of {@link NdServerRulesAgent}.
    *
    * @param    reader The reader for the serialized data.
    *
    * @exception IOException An I/O error occurred while reading the data.
    * @exception NdSerializationException An error occurred while deserializing the data.
    */
   @Override
   public void readObject (NdObjectReader reader)
   throws IOException, NdSerializationException
   {
      super.readObject( reader );
      reader.getEnd();
   }

   /**
    * Writes the object to the serialized data.
    *
    * @param writer The writer for the serialized data.
    *
    * @exception IOException An I/O error occurred while writing the data.
    * @exception NdSerializationException An error occurred while serializing the data.
    */
   @Override
   public void writeObject (NdObjectWriter writer)
   throws IOException, NdSerializationException
   {
      super.writeObject( writer );
      writer.putEnd();
   }

   private void writeObject(ObjectOutputStream out) throws IOException
      { NdDotNETLib.defaultWriteObjectHelper(out, this); }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
      { NdDotNETLib.defaultReadObjectHelper(in, this); }

   /**
    * Loads the rules project header data for the specified compiled file.
    *
    * @param fileName   The file name.
    *
    * @exception        IOException Error reading file.
    * @exception        NdSerializationException Deserialization error.
    */
   static public NdServerRulesSerializationHeader loadHeader(String fileName)
         throws IOException, NdSerializationException
   {
      return loadHeader(fileName, SERIALIZATION_JAVA);
   }

   /**
    * Loads the rules project header data for the specified compiled file.
    *
    * @param fileName   The file name.
    * @param mode       The serialization mode. May include uncompressed Java serialization,
    *                   compressed Java serialization, uncompressed BLAZE serialization or
    *                   compressed BLAZE serialization.
    *
    * @exception        IOException Error reading file.
    * @exception        NdSerializationException Deserialization error.
    *
    * @see #saveCompiled(String,int,boolean,boolean)
    */
   static public NdServerRulesSerializationHeader loadHeader(String fileName, int mode)
         throws IOException, NdSerializationException
   {
      InputStream in = new BufferedInputStream(new FileInputStream(fileName));
      try {
         return loadHeader(in, mode);
      } finally {
         in.close();
      }
   }

   /**
    * Loads the rules project header data from the specified stream.
    *
    * @exception        IOException Error reading stream.
    * @exception        NdSerializationException Deserialization error.
    *
    */
   static public NdServerRulesSerializationHeader loadHeader(InputStream inputStream, int mode)
         throws IOException, NdSerializationException
   {
      InputStream in = inputStream;
      if (mode == SERIALIZATION_JAVA_COMPRESSED || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         ZipInputStream zipInputStream = new ZipInputStream(inputStream);
         zipInputStream.getNextEntry();
         in = zipInputStream;
      }
      ExternalReferenceReader erReader = null;
      NdServerRulesObjectInputStream ndIn = null;
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
         erReader = new ExternalReferenceReader(in, null);
      else
         ndIn = new NdServerRulesObjectInputStream(in, null);
      NdServerRulesSerializationHeader header;
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         header = (NdServerRulesSerializationHeader)erReader.loadObject();
      }
      else
      {
         try
         {
            header = (NdServerRulesSerializationHeader)NdDotNETLib.readObjectHelper(ndIn);
         }
         catch( ClassNotFoundException cnfe )
         {   throw new NdSerializationException( cnfe ); }
      }
      return header;
   }

   /**
    * Loads a compiled project created by the saveCompiled() method.
    * <P>
    *
    * @param fileName The name of the file to load.
    * @return The project's server rules agent.
    * @exception IOException
    * @exception NdSerializationException
    */
   static public NdServerRulesAgent loadCompiled (String fileName)
         throws IOException, NdSerializationException
   {
      return loadCompiled(fileName, SERIALIZATION_JAVA);
   }

   /**
    * Loads a compiled project created by the saveCompiled() method.  The context
    * argument provides the information needed to resolved class reference.
    * <P>
    *
    * @param fileName The name of the file to load.
    * @param context  The NdClassLoadingContext.
    *
    * @return The project's server rules agent.
    *
    * @exception IOException
    * @exception NdSerializationException
    */
   static public NdServerRulesAgent loadCompiled (String fileName, NdClassLoadingContext context)
         throws IOException, NdSerializationException
   {
      return loadCompiled(fileName, SERIALIZATION_JAVA, context);
   }

   /**
    * Loads a compiled project created by the saveCompiled() method.
    * <P>
    *
    * @param fileName The name of the file to load.
    * @param mode     The serialization mode. May include uncompressed Java serialization,
    *                 compressed Java serialization, uncompressed BLAZE serialization or
    *                 compressed BLAZE serialization.
    *
    * @return The project's server rules agent.
    *
    * @exception IOException
    * @exception NdSerializationException
    *
    * @see #saveCompiled(String,int,boolean,boolean)
    */
   static public NdServerRulesAgent loadCompiled (String fileName, int mode)
   throws IOException, NdSerializationException
   {
      return loadCompiled(fileName, mode, (NdClassLoadingContext)null);
   }   

   /**
    * Loads a compiled project created by the saveCompiled() method.  The context argument
    * provides the information needed to resolved class reference.
    * <P>
    *
    * @param fileName The name of the file to load.
    * @param mode     The serialization mode. May include uncompressed Java serialization,
    *                 compressed Java serialization, uncompressed BLAZE serialization or
    *                 compressed BLAZE serialization.
    * @return The project's server rules agent.
    * @exception IOException
    * @exception NdSerializationException
    *
    * @see #saveCompiled(String,int,boolean,boolean)
    */
   static public NdServerRulesAgent loadCompiled (String fileName, int mode, NdClassLoadingContext context)
         throws IOException, NdSerializationException
   {
      return loadCompiled (fileName, mode, context, new ProductScope( "nd.server.rules" ));
   }

   static public NdServerRulesAgent loadCompiled (String fileName, int mode, NdClassLoadingContext context, ScopeDescriptor scope)
         throws IOException, NdSerializationException
   {
      // Use a non-mark buffered stream when the .NET environment requires it.
      InputStream in;
      if( NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.getEnvironmentSupport().isNonMarkStreamRequired() )
        in = new NdNonMarkBufferedInputStream(new FileInputStream (fileName));
      else
        in = new BufferedInputStream (new FileInputStream (fileName));
      try {
         return loadCompiled (in, mode, context, scope);
      } finally {
         in.close();
      }
   }

   /**
    * Loads compiled serialized project information from the specified stream.
    *
    * @param inputStream   The stream to read from.
    * @param mode          The serialization mode of the stream.
    *
    * @exception           IOException Error reading from stream.
    * @exception           NdSerializationException Deserialization error.
    */
   static public NdServerRulesAgent loadCompiled (InputStream inputStream, int mode)
      throws IOException, NdSerializationException
   {
      return loadCompiled(inputStream, mode, (NdClassLoadingContext)null);
   }

   /**
    * Loads compiled serialized project information from the specified stream.
    *
    * @param inputStream   The stream to read from.
    * @param mode          The serialization mode of the stream.
    * @param context       The class loading context.
    *
    * @exception           IOException Error reading from stream.
    * @exception           NdSerializationException Deserialization error.
    */
   static public NdServerRulesAgent loadCompiled (InputStream inputStream, int mode, NdClassLoadingContext context)
      throws IOException, NdSerializationException
   {
      return loadCompiled (inputStream, mode, context, new ProductScope( "nd.server.rules" ));
   }

   static public NdServerRulesAgent loadCompiled (InputStream inputStream, int mode, NdClassLoadingContext context, ScopeDescriptor scope)
      throws IOException, NdSerializationException
   {
      InputStream in = null;
      in = inputStream;
      if (mode == SERIALIZATION_JAVA_COMPRESSED || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         ZipInputStream zipInputStream = new ZipInputStream(inputStream);
         zipInputStream.getNextEntry();
         in = zipInputStream;
      }
      NdProductInfo.initializeProduct( "NdAdvisor" );
      LibraryLoadingContext libCtx = new LibraryLoadingContext( new ScopeDescriptorAdapter( scope ), context, null );

      ExternalReferenceReader erReader = null;
      NdServerRulesObjectInputStream ndIn = null;
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
         erReader = new ExternalReferenceReader(in, libCtx);
      else
         ndIn = new NdServerRulesObjectInputStream(in, libCtx );
      NdSystemClassProviderResource resource;
      Vector staticClassesResources;
      NdServerRulesAgent agent;
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         NdServerRulesSerializationHeader sh = (NdServerRulesSerializationHeader)erReader.loadObject();
         
         erReader.setRawFlag( sh.isRemoteDebuggingEnabled());
         if( NdSystemProperties.isSupportLibDebugModeEnabled() )
            System.out.println( "sup lib 1 in =  " + sh.getComEnabledRequest()+sh.getCorbaEnabledRequest()+sh.getOrbixEnabledRequest()+
             sh.getOrbix2EnabledRequest()+sh.getEJBEnabledRequest()+sh.getJava2EnabledRequest()+sh.getXmlEnabledRequest());
            
         SupportLibraryFlags libFlags = new SupportLibraryFlags( sh.getComEnabledRequest(), sh.getCorbaEnabledRequest(), sh.getOrbixEnabledRequest(),
               sh.getOrbix2EnabledRequest(), sh.getEJBEnabledRequest(), sh.getJava2EnabledRequest(), sh.getXmlEnabledRequest() );
         preloadSupportLibraries( libFlags );
         
         libCtx.setFlags( libFlags );
         resource = (NdSystemClassProviderResource)erReader.loadObject();
         
         staticClassesResources = (Vector)erReader.loadObject();
         agent = (NdServerRulesAgent)erReader.loadObject();
      }
      else
      {
      try {
         // Read the serialization header
         //
         NdServerRulesSerializationHeader header = (NdServerRulesSerializationHeader)NdDotNETLib.readObjectHelper(ndIn);

          ndIn.setRemoteDebuggingEnabled (header.isRemoteDebuggingEnabled());

         if( NdSystemProperties.isSupportLibDebugModeEnabled() )
            System.out.println( "sup lib 2 in =  " + header.getComEnabledRequest()+header.getCorbaEnabledRequest()+header.getOrbixEnabledRequest()+
             header.getOrbix2EnabledRequest()+header.getEJBEnabledRequest()+header.getJava2EnabledRequest()+header.getXmlEnabledRequest());
         SupportLibraryFlags libFlags = new SupportLibraryFlags( header.getComEnabledRequest(), header.getCorbaEnabledRequest(), header.getOrbixEnabledRequest(),
               header.getOrbix2EnabledRequest(), header.getEJBEnabledRequest(), header.getJava2EnabledRequest(), header.getXmlEnabledRequest() );
         preloadSupportLibraries( libFlags );
         libCtx.setFlags( libFlags );

         // Read the project resource
         //
         resource = (NdSystemClassProviderResource)NdDotNETLib.readObjectHelper(ndIn);

         // Read the static classes
         //
         staticClassesResources = (Vector)NdDotNETLib.readObjectHelper(ndIn);

         // Read the agent
         //
         agent = (NdServerRulesAgent)NdDotNETLib.readObjectHelper(ndIn);
         // Make sure we no longer hold onto any resources
         //
         ndIn.clear();
      }
      catch( ClassNotFoundException cnfe )
      {   throw new NdSerializationException( cnfe ); }
      }
      agent.prepareCompiled (resource, staticClassesResources);
      return agent;
   }

   private static void preloadSupportLibraries( NdSupportLibraries libFlags )
   {
      if(NdSystemProperties.isSupportLibDebugModeEnabled() )
          System.out.println( "SupportLibs: NdServerRulesAgent - preloading support libs" );

      ComSupportLibrary.preload( libFlags );
      CorbaSupportLibrary.preload( libFlags );
      NdEJBLib.isEJBSupportEnabled( libFlags );
      Java2SupportLibrary.preload( libFlags );
      XmlSupportLibrary.preload( libFlags );
   }

   /**
    * Saves the compiled project to the specified file name.
    *
    * @param fileName   The file name.
    *
    * @exception        IOException Error writing file.
    * @exception        NdSerializationException Serialization error.
    *
    * @see #loadCompiled(String,int,NdClassLoadingContext)
    */
   public void saveCompiled (String fileName)
   throws IOException, NdSerializationException
   {
      // By default we do reduction
      //
      saveCompiled (fileName, SERIALIZATION_JAVA, true, false);
   }

   /**
    * Saves the compiled project to the specified file name.
    *
    * @param fileName             The file name.
    * @param mode                 The serialization mode. May include uncompressed Java serialization,
    *                             compressed Java serialization, uncompressed BLAZE serialization or
    *                             compressed BLAZE serialization.
    * @param doReduction          If true do the reduction of the classes written out.
    * @param keepExplicitImports  If true then keep explicit imports of built-in classes.
    *
    * @exception        IOException Error writing file.
    * @exception        NdSerializationException Serialization error.
    *
    * @see #loadCompiled(String,int)
    * @see #loadCompiled(String,int,NdClassLoadingContext)
    */
   public void saveCompiled( String fileName,
                             int mode,
                             boolean doReduction,
                             boolean keepExplicitImports )
      throws IOException, NdSerializationException
   {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
      try {
         saveCompiled(out, mode, doReduction, keepExplicitImports);
      } finally {
         out.close();
      }
   }

   /**
    * Saves the compiled project to the specified stream.
    *
    * @param outputStream         The stream to save to.
    * @param mode                 The mode in which to save the stream. May include uncompressed Java serialization,
    *                             compressed Java serialization, uncompressed BLAZE serialization or
    *                             compressed BLAZE serialization.
    * @param doReduction          If true do the reduction of the classes written out.
    * @param keepExplicitImports  If true then keep explicit imports of built-in classes.
    *
    * @exception        IOException
    * @exception        NdSerializationException
    *
    * @see #loadCompiled(String,int)
    */

   public void saveCompiled( OutputStream outputStream,
                             int mode,
                             boolean doReduction,
                             boolean keepExplicitImports )
      throws IOException, NdSerializationException
   {
     saveCompiled( outputStream, mode, doReduction, keepExplicitImports, null );
   }

   /**
    * Saves the compiled project to the specified file name.  The keepClassesAsIs parameter is a list of 
    * NdExternalTypeDescriptor object specifying class providers to be kept as their original form.  any class 
    * provider tat satisfies this list will not be reduced.  The BytecodeEngineSupport is determined as such 
    * automatically by the compiler/project resource and should be left out of the list.
    *
    * @param fileName             The file name.
    * @param mode                 The serialization mode. May include uncompressed Java serialization,
    *                             compressed Java serialization, uncompressed BLAZE serialization or
    *                             compressed BLAZE serialization.
    * @param doReduction          If true do the reduction of the classes written out.
    * @param keepExplicitImports  If true then keep explicit imports of built-in classes.
    * @param keepClassesAsIsList  As described above.
    *
    * @exception        IOException Error writing file.
    * @exception        NdSerializationException Serialization error.
    *
    * @see #loadCompiled(String,int)
    * @see #loadCompiled(String,int,NdClassLoadingContext)
    */
   public void saveCompiled( String fileName, int mode, boolean doReduction, boolean keepExplicitImports,
			     NdExternalTypeDescriptor[] keepClassesAsIsList )           
      throws IOException, NdSerializationException
   {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
      try {
         saveCompiled( out, mode, doReduction, keepExplicitImports, keepClassesAsIsList );
      } finally {
         out.close();
      }
   }

   /**
    * Saves the compiled project to the specified stream.  The keepClassesAsIs parameter is a list of 
    * NdExternalTypeDescriptor object specifying class providers to be kept as their original form.  any class 
    * provider tat satisfies this list will not be reduced.
    * The BytecodeEngineSupport is determined as such automatically by the compiler/project resource and should be 
    * left out of the list.
    *
    * @param outputStream         The stream to save to.
    * @param mode                 The mode in which to save the stream may include uncompressed Java serialization,
    *                             compressed Java serialization, uncompressed BLAZE serialization or
    *                             compressed BLAZE serialization.
    * @param doReduction          If true do the reduction of the classes written out.
    * @param keepExplicitImports  If true then keep explicit imports of built-in classes.
    * @param keepClassesAsIsList  As described above.
    *
    * @exception        IOException
    * @exception        NdSerializationException
    *
    * @see #loadCompiled(String,int)
    */

   public void saveCompiled( OutputStream outputStream, int mode, boolean doReduction, boolean keepExplicitImports,
			     NdExternalTypeDescriptor[] keepClassesAsIsList )
      throws IOException, NdSerializationException
   {
     Date start = null;
     if( NdSystemProperties.isCompileStatsEnabled())
       start = new Date();

	try
      {
         getSrlInterface();
      }
      catch( NdResourceException e )
      { throw new NdSerializationException (e); }

      OutputStream out = outputStream;
      ZipOutputStream zipOutputStream = null;
      if (mode == SERIALIZATION_JAVA_COMPRESSED || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         zipOutputStream = new ZipOutputStream(outputStream);
         zipOutputStream.putNextEntry(new ZipEntry ("project.adb"));
         out = zipOutputStream;
      }
      ExternalObjectReferenceWriter errWriter = null;
      NdServerRulesObjectOutputStream ndOut = null;
      NdServerRulesSerializationVersionInfo versionInfo = null;
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         errWriter = new ExternalObjectReferenceWriter(out, this);
         versionInfo = errWriter;
      }
      else
      {
         ndOut = new NdServerRulesObjectOutputStream(out, this);
         versionInfo = ndOut;
      }

      // Separate out the resources
      //
      boolean hasClassProviderResource = false;
      NdSystemClassProviderResource resource = null;
      Vector staticClassesResources = new Vector ();

      NdResource[] resources = getProjectResource().getResources();
      for (int i = 0, n = resources.length; i < n; i++)
      {
         // Keep separate the system class provider resource from the other
         // class provider resources so we can reduce it relative to all
         // the other static classes in the other classs provider resource.
         //
         if (resource == null &&  resources[i] instanceof NdSystemClassProviderResource)
            resource = (NdSystemClassProviderResource)resources[i];
         else if( resources[i] instanceof NdClassProviderResource )
            staticClassesResources.addElement(resources[i]);

         if( resources[i] instanceof NdReducibleClassProviderResource )
            hasClassProviderResource = true;
      }

      // If reduction is desired and we have resources to reduce
      // then reduce them
      //
      if (doReduction && hasClassProviderResource)
      {
         // We doit by walking thru the object graph and collecting all the classes
         //
         ClassCollectingObjectOutputStream cos = new ClassCollectingObjectOutputStream (this);
         try
         {
            serializing = true;
            NdDotNETLib.writeObjectHelper( cos, this );
         }
	 finally
	 {
	    serializing=false;
	 }

         // Now pass this list to the classes resources to reduce below
         //
         Hashtable classMap = cos.copyClassMap();

         // If any descriptors were specified as keep classes as is, add them to the class map.
         // This will cause any class resources that satisfy this condition to be kept as is.
         if( keepClassesAsIsList != null )
	 {
	     for( int i=0, n=keepClassesAsIsList.length; i<n; i++ )
		 classMap.put( keepClassesAsIsList[i], keepClassesAsIsList[i] );
	 }

         // Put the built-ins support implementation class in the map so we do not remove it at reduction time.
         NdExternalTypeDescriptor implementationClass = getBuiltInsSupportExternalClass().getImplementationClass();
         classMap.put( implementationClass, implementationClass );

         // Call reduce on the system class provider resource
         //
         if( resource instanceof NdReducibleClassProviderResource ) {
            NdReducibleClassProviderResource resourceToReduce = (NdReducibleClassProviderResource)resource;
            resourceToReduce.setKeepExplicitImports( keepExplicitImports );
            try
            {
               resource = (NdSystemClassProviderResource)resourceToReduce.reduceClasses( classMap );
            }
            catch( NdResourceException nre )
            {
               throw new NdSerializationException( nre, NdStrings.formatOne("FailedToReduceClassProviderResource",
                     resource.getLocation()));
            }
         }

         // Now reduce the list of static class model resources
         //
         for (int i = 0, n = staticClassesResources.size (); i < n; i++)
         {
            Object obj = staticClassesResources.elementAt(i);
            NdClassProviderResource resourceToReduce = (NdClassProviderResource)obj;
            if (resourceToReduce instanceof NdReducibleClassProviderResource)
            {

               NdReducibleClassProviderResource red = (NdReducibleClassProviderResource)resourceToReduce;
               red.setKeepExplicitImports( keepExplicitImports );
               try
               {
                  staticClassesResources.setElementAt (red.reduceClasses (classMap),i);
               }
               catch( NdResourceException nre )
               {
                  throw new NdSerializationException( nre, NdStrings.formatOne("FailedToReduceClassProviderResource",
                      resourceToReduce.getLocation() ));
               }
            }
         }
      }

      // Write the serialization header
      //
      NdServerRulesSerializationHeader header = NdServerRulesSerializationHeader.create( getProjectResource(), versionInfo, isRemoteDebuggingEnabled() );
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         errWriter.saveObject(header);
      }
      else
      {
      NdDotNETLib.writeObjectHelper(ndOut, header);
      }

      // Write the modified resources
      //
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         errWriter.saveObject(resource);
         errWriter.saveObject(staticClassesResources);
      }
      else
      {
         NdDotNETLib.writeObjectHelper(ndOut, resource);
         NdDotNETLib.writeObjectHelper(ndOut, staticClassesResources);
      }

      // Now write the agent
      //
      if (mode == SERIALIZATION_BLAZE || mode == SERIALIZATION_BLAZE_COMPRESSED)
      {
         try {
           serializing=true;
           errWriter.saveObject(this);
           }
         finally {
           serializing=false;
           }
         
      }
      else
      {
         try
         {
           serializing=true;
           NdDotNETLib.writeObjectHelper(ndOut,this);
         }
         finally
         {
            serializing=false;
         }
      }

      // Flush output
      if (mode == SERIALIZATION_JAVA_COMPRESSED || mode == SERIALIZATION_BLAZE_COMPRESSED)
         zipOutputStream.finish();
      else
         out.flush();

      // Get rid of our cache data
      //
      finishCompiled();
      
      if( start != null )
      {
        Date  end = new Date();
        float duration = (end.getTime() - start.getTime()) / 1000f;
        System.out.println("Agent serialization time = " + duration + " seconds.");
      }
   }

   /**
    * Tracks how many users are using this agent.  When the last
    * usage terminates, the agent is terminated.
    */
   private transient int activeUsers;
   synchronized void acquire()
      { activeUsers++; }

   void release()
   {
      int remaining;
      synchronized (this)
      {
         remaining = --activeUsers;
      }
      if (remaining == 0)
         terminate();
   }

   private static final Class agentClass = NdServerRulesAgent.class;
}
