/*
 * Generates a deployment source file that embeds a server configuration as Base64 string literals,
 * and can read such a file back out as XML. setParameters chooses a template and target language
 * and resolves the package, output directory and file name; it must run before generateFile, which
 * expands the template with this object supplying values such as the prefix, the package and the
 * serialized config. loadServerConfig reads the config file once and caches it for every later
 * step. In the reverse path, writeServer scans a generated file for the last _SERVER_CONFIG_ARRAY
 * initializer, decodes its strings to bytes, deserializes the config and renders it as XML through
 * a dynamic object model. main picks one of the two paths from command-line options.
 */
package com.quarilix.server.deploy.tools;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSessionStateSerializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/** Serializes <code>NdServerConfig</code> objects for deployment */
public class NdServerConfigSerializer extends NdGenerator {

  /**
   * Template name chosen by setParameters; it picks the template to load and, after prefix
   * substitution, names the output file.
   */
  private String factoryFileName;
  private String serverConfigFile;
  private String outputDir;
  private String outputFilePath;
  /**
   * Never null once setParameters has run, because an absent prefix becomes "".
   */
  private String serverPrefix;
  /**
   * An empty value means the default package, and hasPackage then emits nothing.
   */
  private String javaPackageName;
  private boolean mts;
  /**
   * Language name as the user gave it, compared against the *_LANGUAGE_NAME constants;
   * targetLanguages holds the id that is passed to the template loader.
   */
  private String targetLanguage;
  private String [] targetLanguages;
  private NdServerConfig serverConfig;
  /**
   * Number of generator exceptions already included in a thrown error, so generateFile throws
   * again only when new ones appear.
   */
  private int reportedErrorCount;
  private static final int INITIAL_BUFFER_SIZE = 40000;

  /**
   * Loads the config on first use and caches it. A failed load is printed and rethrown, leaving
   * the field null, so the next call tries again.
   */
  private NdServerConfig loadServerConfig() {
    if ( serverConfig == null ) {
      try {
        serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader().load(serverConfigFile);
      }
      catch ( Exception e ) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }
    return serverConfig;
  }

  /**
   * Template names that start with this marker have it replaced by the server prefix when the
   * output file name is built.
   */
  private static final String PREFIX_MARKER = "Prefix";

  private static final String JAVA_LANGUAGE = "java";
  private static final String JAVA_FACTORY_TEMPLATE =
    "Prefix" + "ServerConfigFactory.java";

  /**
   * Each language has an id that goes to the template loader and a name that is matched against
   * the -language value; for C# and J# the two are equal.
   */
  private static final String CSHARP_LANGUAGE = "C#";
  private static final String CSHARP_LANGUAGE_NAME = "C#";
  private static final String CSHARP_FACTORY_TEMPLATE =
    "Prefix" + "ServerConfigFactory.cs";

  private static final String JSHARP_LANGUAGE = "J#";
  private static final String JSHARP_LANGUAGE_NAME = "J#";
  private static final String JSHARP_FACTORY_TEMPLATE =
    "Prefix" + "ServerConfigFactory.jsl";

  private static final String VB_LANGUAGE_NAME = "Visual Basic";
  private static final String VB_LANGUAGE = "VB";
  private static final String VB_FACTORY_TEMPLATE =
    "Prefix" + "ServerConfigFactory.vb";

  /**
   * The mts option ignores the language and generates the deployment-context template instead.
   */
  private static final String MTS_LANGUAGE = "mts";
  private static final String DEPLOYMENT_CONTEXT_TEMPLATE =
    "Prefix" + "ServerDeploymentContext.java";

  private static final String QUARILIX_PACKAGE_PREFIX = "com.quarilix";

  private static final String SERVER_OPTION = "-server";
  private static final String PREFIX_OPTION = "-prefix";
  private static final String PACKAGE_OPTION = "-package";
  private static final String DIR_OPTION = "-dir";
  private static final String MTS_OPTION = "-mts";
  private static final String HELP_OPTION = "-help";
  private static final String DESERIALIZE_OPTION = "-deserialize";
  private static final String FACTORY_OPTION = "-factory";
  private static final String LANGUAGE_OPTION = "-language";

  /**
   * Set by extractArrayBody to the offset just past the matched closing "};", or to the content
   * length when nothing matches, so scanning can resume from there.
   */
  private int resumeOffset;

  private byte [] readSerializedConfig( String factoryFileName ) {
    final String EMPTY_STRING ="";
    String fileContents;
    String arrayBody = EMPTY_STRING;
    String previousArrayBody;

    try {
      fileContents	= readFileContents(factoryFileName);
    }
    catch (IOException e) {
      // Read failures become unchecked exceptions that carry only the message.
      throw new RuntimeException(e.getMessage());
    }
    // Keep the body of the last array initializer found in the file
    do {
      // Each pass drops the text already scanned; when no match is left, the loop ends with
      // previousArrayBody holding the last body found, or "" if none was found.
      previousArrayBody = arrayBody;
      arrayBody	= extractArrayBody( fileContents );
      fileContents = fileContents.substring(resumeOffset);
    } while ( arrayBody != null );

    // Commas separate the chunks, e.g. a body "AB", "CD" (each quoted) yields two tokens that are
    // trimmed and unquoted to AB and CD; an empty body gives zero tokens.
    StringTokenizer tokenizer = new StringTokenizer(previousArrayBody, ",");
    final int ARRAY_SIZE	= tokenizer.countTokens();
    String [] encodedValues		= new String[ARRAY_SIZE];

    for (int i=0; i<ARRAY_SIZE; i++) {
      String token	= tokenizer.nextToken().trim();

      // Strip the surrounding quotes
      encodedValues[i]	= token.substring(1,token.length()-1);
    }

    return NdBase64.decode(encodedValues,0,ARRAY_SIZE);
  }

  private String readFileContents(String factoryFileName) throws IOException {
    File factoryFile = new File(factoryFileName);
    // Capacity is sized to the file length in bytes.
    StringBuffer contentBuffer = new StringBuffer( (int) factoryFile.length());

    String line;
    BufferedReader reader			= null;
    InputStreamReader inputStreamReader	    = null;
    DataInputStream dataInputStream			= null;
    FileInputStream fileInputStream			= null;

    try	{
      fileInputStream			= new FileInputStream(factoryFile);
      dataInputStream			= new DataInputStream(fileInputStream);
      inputStreamReader		= new InputStreamReader(dataInputStream);
      reader					= new BufferedReader(inputStreamReader);
      line = null;

      // Lines are appended without their terminators, so text on adjacent lines runs together;
      // decoding uses the platform default charset.
      while ((line = reader.readLine()) != null)	{
        contentBuffer.append(line);
      }
    }
    finally	{
      if (fileInputStream != null) {
        fileInputStream.close();
      }

      if (dataInputStream != null) {
        dataInputStream.close();
      }
      if (inputStreamReader != null) {
        inputStreamReader.close();
      }
      if (reader != null) {
        reader.close();
      }
    }
    return contentBuffer.toString();
  }

  /*
   * Expects Java code in this form:
   *
   *	    (1) private
   *	    (2) final
   *	    (3) static
   *	    (4) String[]
   *	    (5) _SERVER_CONFIG_ARRAY
   *	    (6) =
   *	    (7) {
   * ...
   *	    (n) };
   *
   * 1..7  matches the name of a list of variables
   * 8..n-1 matches the possible bytes
   * n matches a closing array initializer brace
   *
   * Tokens 1..n must be separated by spaces -- they cannot be
   * split up onto several lines.
   */
  private String extractArrayBody(String fileContents) {
    // The seven whitespace-separated tokens that must open the array declaration, in this order.
    final String[] arrayVariableDefinition	=
    {
      "private",
      "final",
      "static",
      "String[]",
      "_SERVER_CONFIG_ARRAY",
      "=",
      "{"
    };

    final String closingCurlyBrace = "};";
    final int numTokens = arrayVariableDefinition.length;

    String arrayBody		= null;
    int offset =0;

    // Initialize resumeOffset in case we don't find anything.
    resumeOffset = fileContents.length();

    // Each occurrence of "private" is a candidate; the text from it up to the next "{" is split on
    // whitespace and must equal the seven tokens exactly, e.g. "private int x; ... = {" fails at
    // "int" and the scan moves on to the next "private".
    offset = fileContents.indexOf(arrayVariableDefinition[0]);
    while ( offset != -1 ) {
      int endOffset = fileContents.indexOf(arrayVariableDefinition[numTokens-1],offset+1);
      // With no "{" after this point, no later candidate can match either.
      if ( endOffset == -1 ) return null;

      endOffset = endOffset +  arrayVariableDefinition[numTokens-1].length();

      StringTokenizer tokenizer = new StringTokenizer(fileContents.substring(offset,endOffset));
      int counter = 0;

      while (
        tokenizer.hasMoreTokens() &&
          ( counter < arrayVariableDefinition.length) &&
          (arrayVariableDefinition[counter].equals(tokenizer.nextToken()))
        ) {
        counter++;
      }

      // Requiring all seven matches and no leftover tokens rejects both a shorter declaration and
      // extra tokens before the brace.
      if ( counter >= arrayVariableDefinition.length && !tokenizer.hasMoreTokens() )	{
        int closingBraceOffset = fileContents.indexOf(closingCurlyBrace,endOffset);
        if ( closingBraceOffset == -1 ) return null;

        // The body is the text between the opening "{" and the next "};", excluding both.
        arrayBody = fileContents.substring(endOffset,closingBraceOffset);
        resumeOffset = closingBraceOffset + closingCurlyBrace.length();
        break;	// Found the first match
      }
      offset = fileContents.indexOf(arrayVariableDefinition[0],offset+1);
    }
    return arrayBody;
  }

  /**
   * Reverses the embedding done by generateFile: the bytes must deserialize to an NdServerConfig
   * or the cast throws ClassCastException. It reads no field set by setParameters, so an instance
   * from the no-arg constructor can use it.
   */
  public String writeServer( String factoryFileName ) throws Exception {
    byte [] buffer	= readSerializedConfig(factoryFileName);
    Object source = NdSessionStateSerializer.deserialize(buffer);
    NdServerConfig srv = (NdServerConfig) source;
    NdDynObjObject obj = srv.writeResource();
    NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();

    NdDynObjModel model = new NdDynObjModel();
    // The config's resource object is wrapped alone in a new model before XML conversion.
    model.addDynObjObject(obj);

    return factory.newXMLDocumentFromDynObjectModel(model,null);
  }

  /** Prints a usage message to the standard error */
  private static void printUsage() {
    String message = null;
    // Chooses the usage text that includes the .NET options when .NET support is enabled.
    if ( NdDotNETLib.isDotNETSupportEnabled() ) {
      message = NdStrings.getMessage("ServerConfigSerializerUsageMessage.NET");
    }
    else {
      message = NdStrings.getMessage("ServerConfigSerializerUsageMessage");
    }
    System.err.println(message);
  }

  private String emptyIfNull(String string) {
    return (string != null) ? string : "";
  }

  /**
   * An explicit name wins, even an empty one. Otherwise the package comes from the server
   * factory's Java name, e.g. a.b.Factory gives a.b. A name with no dot, or one under
   * com.quarilix, gives the default package "".
   */
  private String resolvePackageName( String explicitPackageName ) {
    String resolvedPackageName = null;
    if ( explicitPackageName != null ) {
      resolvedPackageName = explicitPackageName;
    }
    else {
      // This needs the server config to load; loadServerConfig throws when it cannot.
      String factoryName = loadServerConfig().getServerFactory().getJavaName();

      // For example "com.quarilix.x.F" gives "com.quarilix.x", which is then dropped in favour of
      // the default package.
      if (factoryName.indexOf(".") != -1) {
        String generatedPackageName = factoryName.substring(0, factoryName.lastIndexOf("."));

        if (!generatedPackageName.startsWith(QUARILIX_PACKAGE_PREFIX)) {
          resolvedPackageName = generatedPackageName;
        }
      }

      if ( resolvedPackageName == null ) {
        resolvedPackageName = "";	// Default package
      }
    }
    return resolvedPackageName;
  }

  /**
   * Uses an explicit directory if it already is a directory or can be created, appending a
   * separator; otherwise falls back to the config file's directory, e.g. "conf/server.xml" gives
   * "conf/" where the separator is "/", or to "" for a bare file name. serverConfigFile must
   * already be set.
   */
  private String resolveOutputDir( String explicitlySpecifiedDir ) {
    String fullyQualifiedDir = null;

    if ( explicitlySpecifiedDir != null && explicitlySpecifiedDir.length() > 0 ) {
      File dirFile = new File(explicitlySpecifiedDir);
      if ( dirFile.exists() ) {
        if ( dirFile.isDirectory() ) {
          fullyQualifiedDir = explicitlySpecifiedDir;
        }
      }
      else {
        if ( dirFile.mkdirs() ) {
          fullyQualifiedDir = explicitlySpecifiedDir;
        }
      }
      if ( fullyQualifiedDir != null && ! fullyQualifiedDir.endsWith(File.separator) ) {
        fullyQualifiedDir = fullyQualifiedDir + File.separator;
      }
    }
    if ( fullyQualifiedDir == null ) {
      if ( serverConfigFile.indexOf(File.separator) != -1 ) {
        fullyQualifiedDir = new File(serverConfigFile).getParent() + File.separator;
      }
      else {
        fullyQualifiedDir = "";
      }
    }
    return fullyQualifiedDir;
  }

  /**
   * With prefix "Acme", "PrefixServerConfigFactory.java" becomes "AcmeServerConfigFactory.java";
   * an empty prefix gives "ServerConfigFactory.java", and names without the marker pass through
   * unchanged.
   */
  private String resolveTemplateName( String templateName ) {
    String resolvedTemplateName = "";

    if ( ! templateName.startsWith(PREFIX_MARKER) ) {
      resolvedTemplateName = templateName;
    }
    else {
      resolvedTemplateName = serverPrefix + templateName.substring(PREFIX_MARKER.length());
    }
    return resolvedTemplateName;
  }

  /**
   * Sets no file parameters; main builds an instance this way only to call writeServer.
   */
  public NdServerConfigSerializer() {
    super();
    setGeneratorPrefix("QDW");
    reportedErrorCount = 0;
  }

  public NdServerConfigSerializer(
    String serverConfigFilePath, String prefix, String javaPackageName, String outputDir, boolean mts
  ) {
    this();

    setParameters(serverConfigFilePath, prefix, javaPackageName, outputDir, mts);
  }

  public NdServerConfigSerializer(
    String serverConfigFilePath, String prefix, String javaPackageName, String outputDir, boolean mts, String language
  ) {
    this();

    // Must be set before setParameters, which reads it to pick the template.
    targetLanguage = language;

    setParameters(serverConfigFilePath, prefix, javaPackageName, outputDir, mts);
  }

  public byte [] writeBinary() throws IOException {
    return NdSessionStateSerializer.serialize(loadServerConfig());
  }

  public String getServerConfigAsStringArray() throws IOException {
    byte [] serializedConfig = writeBinary();
    // setParameters chooses the VB template for any language other than C# or J#, so e.g.
    // -language VB still gets the Visual Basic line continuations.
    return convertSerializedServerConfig(serializedConfig,
      VB_FACTORY_TEMPLATE.equals(factoryFileName) ? VB_LANGUAGE_NAME : targetLanguage);
  }

  /**
   * Each Base64 chunk becomes a quoted literal, followed by a comma and a newline except after the
   * last one; for Visual Basic " _" is added before each newline as a line continuation. Two
   * chunks A and B give a quoted A and comma on one line and a quoted B on the next, which is the
   * form readSerializedConfig parses back.
   */
  public static String convertSerializedServerConfig(byte [] serializedConfig, String targetLanguage) {
    StringBuffer buffer = new StringBuffer(INITIAL_BUFFER_SIZE);
    String [] configUUEncoded = NdBase64.encode(serializedConfig);

    for ( int i=0; i< configUUEncoded.length; i++) {
      buffer.append("\"");
      buffer.append(configUUEncoded[i]);
      buffer.append("\"");
      if ( i < configUUEncoded.length-1 ) {
        buffer.append(", ");
        if ( targetLanguage != null && targetLanguage.equals(VB_LANGUAGE_NAME) ) {
          buffer.append(" _");
        }
        buffer.append("\n");
      }
    }
    return buffer.toString();
  }

  public void setParameters(
    String serverConfigFilePath, String prefix, String javaPackageName, String outputDir, boolean mts
  ) {
    // mts overrides any language; a non-null language other than exactly "C#" or "J#" selects
    // Visual Basic; no language selects Java.
    if (mts) {
      targetLanguages = new String[] {MTS_LANGUAGE};
      factoryFileName = DEPLOYMENT_CONTEXT_TEMPLATE;
    }
    else if ( targetLanguage != null ) {
      if ( targetLanguage.equals(CSHARP_LANGUAGE_NAME) ) {
        targetLanguages = new String[] {CSHARP_LANGUAGE};
        factoryFileName = CSHARP_FACTORY_TEMPLATE;
      }
      else {
        if ( targetLanguage.equals(JSHARP_LANGUAGE_NAME) ) {
          targetLanguages = new String[] {JSHARP_LANGUAGE};
          factoryFileName = JSHARP_FACTORY_TEMPLATE;
        }
        else {
          targetLanguages = new String[] {VB_LANGUAGE};
          factoryFileName = VB_FACTORY_TEMPLATE;
        }
      }
    }
    else {
      targetLanguages = new String[] {JAVA_LANGUAGE};
      factoryFileName = JAVA_FACTORY_TEMPLATE;
    }

    // The order matters: serverConfigFile must be set before the package and directory are
    // resolved, and serverPrefix before the output name is built. resolvePackageName loads the
    // config, and throws if it cannot, only when no package name was given.
    this.mts	      = mts;
    this.serverConfigFile = serverConfigFilePath;
    this.serverPrefix     = emptyIfNull(prefix);
    this.javaPackageName  = resolvePackageName(javaPackageName);
    this.outputDir	      = resolveOutputDir(outputDir);
    this.outputFilePath   = this.outputDir + resolveTemplateName(factoryFileName);
  }

  /**
   * Creates missing parent directories, loads the template for the selected language, expands it
   * with this object as the value source and writes the result; setParameters must have run first.
   */
  public void generateFile() throws NdServerException {
    File outputFile	= new File(outputFilePath);
    String directory	= outputFile.getParent();
    if ( directory != null ) {
      File dirFile = new File(directory);
      if ( ! dirFile.exists() ) {
        if ( ! dirFile.mkdirs() ) {
          throw new NdServerException(
            NdStrings.formatMessageWith1Arg("ErrorCreatingFile", outputFilePath)
          );
        }
      }
    }

    try {
      NdQDeployerTemplateLoader loader = new NdQDeployerTemplateLoader(targetLanguages);
      String template = loader.loadTemplate(factoryFileName);

      // When the loader returns no template, nothing is written and nothing is reported.
      if (template != null) {
        NdGenerator.GeneratorSource source = new NdGenerator.GeneratorSource(this, factoryFileName, template);
        String generated = generate(source);

        // The file is written before generator errors are checked, so it exists even when an error
        // is then thrown.
        PrintWriter out		= new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
        out.write(generated);
        out.close();
        GeneratorException [] generatorExceptions = getExceptions();
        if ( generatorExceptions.length > reportedErrorCount) {
          // The message lists every collected exception, including ones already reported by an
          // earlier call, and the last one becomes the cause.
          StringBuffer buffer = new StringBuffer();
          int i=0;
          for ( i=0; i < generatorExceptions.length; i++) {
            GeneratorException exception = generatorExceptions[i]; 
            buffer.append(exception.getFileName());
            buffer.append("("+exception.getLineNumber()+"): ");
            buffer.append(exception.getMessage());
            buffer.append("\n");
            if ( exception.getException() != null ) {
              buffer.append(exception.getException().toString());
              buffer.append("\n");
            }
          }
          GeneratorException exception = null;
          reportedErrorCount = generatorExceptions.length;
          if ( reportedErrorCount > 0 ) {
            exception = generatorExceptions[reportedErrorCount-1];
          }
          throw new NdServerException(
            NdStrings.formatMessageWith2Args("ErrorGeneratingFile", outputFilePath, buffer.toString()),
            exception
          );
        }
      }
    }
    catch (NdServerException e) {
      // Rethrown here so the catch-all below does not handle it; I/O failures are wrapped, and any
      // other exception is printed and the method returns normally.
      throw e;
    }
    catch (IOException e) {
      throw new NdServerException(e);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getTargetLanguage() {
    return targetLanguage;
  }

  public void setTargetLanguage(String targetLanguage) {
    this.targetLanguage = targetLanguage;
  }

  // Template implementation
  public String now() {
    // Current time in Date.toString format.
    return new java.util.Date().toString();
  }

  public String qdVersion() {
    return new NdProductInfo("NdAdvisorServer").getVersion();
  }

  public String prefix() {
    return serverPrefix;
  }

  public String packageName() {
    return javaPackageName;
  }

  public String serializedServerConfig() throws IOException {
    // Serializes and encodes the config again on every call.
    return getServerConfigAsStringArray();
  }

  /**
   * Expands the nested section only when a package is set, so templates can leave out package text
   * for the default package.
   */
  public String hasPackage(NdGenerator.GeneratorSource source) {
    String contents = "";
    if (javaPackageName != null && javaPackageName.length() > 0 ) {
      contents = generate(source);
    }
    return contents;
  }

  /**
   * An option that takes a value consumes the next argument, so one given last throws
   * ArrayIndexOutOfBoundsException; unknown options and bare arguments print usage and exit with
   * status 2, and -help exits with 0.
   */
  public static void main( String args [] ) {
    String serverConfigFile		= null;
    String prefix			= null;
    String javaPackageName		= null;
    String outputFile		= null;
    boolean	fromServerTemplate	= false;
    boolean	mtsSession			= false;
    String language			= null;


    String factory			= null;

    if ( args.length > 0 ) {
      for (int i=0; i<args.length; i++) {
        if (args[i].startsWith("-")) {
          if (args[i].equals(PREFIX_OPTION)) {
            prefix = args[++i].trim();
          }
          else if (args[i].equals(DESERIALIZE_OPTION)) {
            fromServerTemplate = true;
          }
          else if (args[i].equals(FACTORY_OPTION)) {
            factory = args[++i].trim();
          }
          else if (args[i].equals(PACKAGE_OPTION)) {
            javaPackageName = args[++i].trim();
          }
          else if (args[i].equals(DIR_OPTION)) {
            outputFile = args[++i].trim();
          }
          else if (args[i].equals(MTS_OPTION)) {
            mtsSession = true;
          }
          else if (args[i].equals(SERVER_OPTION)) {
            serverConfigFile = args[++i].trim();
          }
          else if (args[i].equals(LANGUAGE_OPTION)) {
            language = args[++i].trim();
          }
          else if (args[i].equals(HELP_OPTION)) {
            printUsage();
            System.exit(0);
          }
          else {
            printUsage();
            System.exit(2);
          }
        }
        else {
          printUsage();
          System.exit(2);
        }
      }
    }
    else {
      printUsage();
      System.exit(2);
    }

    // Without -deserialize, -server names the input config and the factory source is generated;
    // with it, -factory names the generated source and -server, if given, receives the XML instead
    // of standard output.
    if ( ! fromServerTemplate ) {
      if ( serverConfigFile == null ) {
        printUsage();
        System.exit(2);
      }
      // The six-argument constructor is used only when -language was given; otherwise
      // targetLanguage stays null and Java is chosen.
      NdServerConfigSerializer serializer =
        (language==null)?
        new NdServerConfigSerializer( serverConfigFile, prefix, javaPackageName, outputFile,  mtsSession ):
        new NdServerConfigSerializer( serverConfigFile, prefix, javaPackageName, outputFile,  mtsSession, language );
      try {
        serializer.generateFile();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      if ( factory == null ) {
        printUsage();
        System.exit(2);
      }

      try {
        NdServerConfigSerializer serializer	= new NdServerConfigSerializer();
        String xmlConfig = null;
        try {
          xmlConfig = serializer.writeServer(factory);
        }
        catch ( Exception e ) {
          e.printStackTrace();
          return;
        }
        if ( serverConfigFile == null ) {
          System.out.println(xmlConfig);
        }
        else {
          try {
            FileOutputStream out = new FileOutputStream(serverConfigFile);
            PrintStream pout = new PrintStream(out);
            pout.println(xmlConfig);
            pout.close();
          }
          catch ( Exception e ) {
            e.printStackTrace();
          }
        }
      }
      catch (Exception e) {
        java.lang.System.err.println(e);
      }
    }
  }
}
