/*
 * Gathers deployment-generation constants, on top of those inherited from NdQDeployerConstants,
 * and nested type-safe enumeration classes for recycle, failed-connection and rule-agent pooling
 * policies, server managers, target languages, repository accessors and server types. Classes
 * nested in an interface are implicitly public and static, and its fields are implicitly public,
 * static and final. Most nested classes follow one pattern: a private constructor, a fixed set of
 * public static final instances, a string form from toString, and a static valueOf(String) that
 * compares the input with each instance's name using equals and throws IllegalArgumentException
 * when none matches, so a null input always throws.
 */
package com.quarilix.server.deploygen;

import com.quarilix.server.innovator.NdInnovatorFileRepositoryAccessor;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;

public interface NdDeploymentConstants extends NdQDeployerConstants{
  
  // default maximum number of iterations
   public static final int MAX_ITERATIONS_DEFAULT = 1;
   /**
    * Like MAX_ITERATIONS_DEFAULT above, the default is one.
    */
   public static final int NUM_RULE_AGENTS_DEFAULT = 1;
   /**
    * Holds the two strings "true" and "false", built with String.valueOf(boolean) so they match
    * Boolean's own text form exactly.
    */
   public static final String[] VALID_BOOLEAN_VALUES = { String.valueOf(true), String.valueOf(false) };
   public static final String CLIENTS_TEMPLATE_DIR = "clients";
   public static final String DEP_ENV_DOTNET_DIR = "dotNET";
   public static final String CLIENT_TYPE_JSP = "JSP";
   /**
    * The "Java" and "C#" client type strings equal the display names of TargetLanguage.JAVA and
    * TargetLanguage.CSHARP below, but they are separate literals, so changing one does not change
    * the other.
    */
   public static final String CLIENT_TYPE_CSHARP = "C#";
   public static final String CLIENT_TYPE_JAVA = "Java";
   public static final String LOCALHOST = "localhost";
   /**
    * Fully qualified name of the JDK's JNDI provider for the RMI registry, kept as a string for
    * use as a JNDI initial context factory setting.
    */
   public static final String RMI_CON_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";
   public static final String RMI_PROTOCOL = "rmi";
   /**
    * 1099 is the standard default port of the Java RMI registry.
    */
   public static final int RMI_PORT = 1099;
   public static final String TCP_PROTOCOL = "tcp";
   public static final String HTTP_PROTOCOL = "http";
   /**
    * Unlike RMI_PORT, the .NET ports are strings, so a caller needing a number must parse them,
    * e.g. Integer.parseInt("51099").
    */
   public static final String DOTNET_DEFAULT_PORT = "51099";
   public static final String DOTNET_DEFAULT_DM_PORT = "51100";
   /**
    * Same value as TCP_PROTOCOL, but a separate literal.
    */
   public static final String DOTNET_DEFAULT_PROTOCOL = "tcp";

   /**
    * This class represents possible recycle policies.
    */
   public class RecyclePolicy
   {
       /**
        * The codes are RECYCLE_REINITIALIZE and RECYCLE_NONE. No instance uses
        * RECYCLE_USE_MAP_CONTEXTS, and there is no valueOf(int) to map a code back.
        */
       public static final RecyclePolicy REINITIALIZE = new RecyclePolicy("Reinitialize", NdRulesServiceConfig.RECYCLE_REINITIALIZE);
       
       /**
        * Each instance pairs a display name, returned by toString, with the integer code from
        * NdRulesServiceConfig, returned by getIntValue.
        */
       public static final RecyclePolicy NONE = new RecyclePolicy("None", NdRulesServiceConfig.RECYCLE_NONE);
       /**
        * Must stay below REINITIALIZE and NONE: static fields initialize in textual order, so
        * placed above them it would call toString on null during class initialization. Yields
        * {"Reinitialize", "None"}.
        */
       public static final String[] ALL_POLICIES = { REINITIALIZE.toString(), NONE.toString() };       
           
       /**
        * Exact, case-sensitive match on the display name: valueOf("None") returns NONE, while
        * "none" or null throws IllegalArgumentException carrying the input.
        */
       public static RecyclePolicy valueOf(String value)
       {
           if (REINITIALIZE.toString().equals(value))
           {
               return REINITIALIZE;       
           }
           if (NONE.toString().equals(value))
           {
               return NONE;       
           }
           throw new IllegalArgumentException(value);
       }
           
       private final int intValue;
       private final String name;
       
       /**
        * Private, so REINITIALIZE and NONE are the only instances and == is enough to tell them
        * apart.
        */
       private RecyclePolicy(String name, int intValue)
       {
           this.intValue = intValue;
           this.name = name;
       }
       
       public String toString()
       {
           return name;
       }
       
       public int getIntValue()
       {
           return intValue;
       }
       
   }
   
   /**
    * This class represents ways in which a failed connection may be handled.
    */
   public class FailedConnectionPolicy
   {
       /**
        * Public, so callers can compare against the same label literals the instances below return
        * from toString.
        */
       public static final String FAILED_CONNECTION_POLICY_IGNORE_STR = "Ignore";
       public static final String FAILED_CONNECTION_POLICY_NOTIFY_STR = "Notify";
       public static final String FAILED_CONNECTION_POLICY_THROW_STR = "Throw";
       
       /**
        * The codes are the NdRulesServiceDebugConfig policies of the same names, which valueOf(int)
        * maps back.
        */
       public static final FailedConnectionPolicy FAILED_CONNECTION_POLICY_IGNORE = new FailedConnectionPolicy(NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_IGNORE, FAILED_CONNECTION_POLICY_IGNORE_STR);
       public static final FailedConnectionPolicy FAILED_CONNECTION_POLICY_NOTIFY = new FailedConnectionPolicy(NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_NOTIFY, FAILED_CONNECTION_POLICY_NOTIFY_STR);
       public static final FailedConnectionPolicy FAILED_CONNECTION_POLICY_THROW = new FailedConnectionPolicy(NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_THROW, FAILED_CONNECTION_POLICY_THROW_STR);
       
       /**
        * Declared after the three instances because static initializers run top to bottom;
        * String.valueOf on each label returns that label, giving {"Ignore", "Notify", "Throw"}.
        */
       public static final String[] ALL_POLICIES = 
           {
             String.valueOf (FAILED_CONNECTION_POLICY_IGNORE.toString()),
             String.valueOf (FAILED_CONNECTION_POLICY_NOTIFY.toString()),
             String.valueOf (FAILED_CONNECTION_POLICY_THROW.toString())
           };
       
       /**
        * Checks IGNORE, NOTIFY and THROW in that order by exact label match; anything else,
        * including null or "ignore", throws IllegalArgumentException with the input as message.
        */
       public static FailedConnectionPolicy valueOf(String value)
       {
           if (FAILED_CONNECTION_POLICY_IGNORE.toString().equals(value))
           {
               return FAILED_CONNECTION_POLICY_IGNORE;       
           }
           if (FAILED_CONNECTION_POLICY_NOTIFY.toString().equals(value))
           {
               return FAILED_CONNECTION_POLICY_NOTIFY;
           }
           if (FAILED_CONNECTION_POLICY_THROW.toString().equals(value))
           {
               return FAILED_CONNECTION_POLICY_THROW;
           }
           throw new IllegalArgumentException(value);
           
       }
       
       /**
        * Maps a NdRulesServiceDebugConfig code back to its instance, so valueOf(p.value()) returns
        * p for each of the three; the case labels compile only because those codes are distinct
        * constant expressions. An unknown code throws IllegalArgumentException whose message is
        * the number in decimal.
        */
       public static FailedConnectionPolicy valueOf(int value)
       {
           switch (value)
           {
               case NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_IGNORE: 
                   return FAILED_CONNECTION_POLICY_IGNORE;

               case NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_NOTIFY:
                   return FAILED_CONNECTION_POLICY_NOTIFY;       

               case NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_THROW:
                   return FAILED_CONNECTION_POLICY_THROW;
               default:
                   throw new IllegalArgumentException (String.valueOf(value));
           }
       }
       
       private int code; 
       private String label;
       
       private FailedConnectionPolicy(int code, String label)
       {
           this.code = code;
           this.label = label;
       }
       
       public int value()
       {
           return code;
       }
       
       public String toString()
       {
           return label;
       }
       
   }
   
   /**
    * Names a server manager implementation by its fully qualified class name, together with a flag
    * read through isLocal.
    */
   public class ServerManagerType
   {
       
       /**
        * Four types are flagged local (JAVA, JAVA_PRIVATE, GENERIC_REMOTE_ADAPTER, RMI_ADAPTER)
        * and two are not (RMI, GENERIC_REMOTE).
        */
       public static final ServerManagerType JAVA = new ServerManagerType("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager", true);
       public static final ServerManagerType RMI = new ServerManagerType("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager", false); 
       public static final ServerManagerType GENERIC_REMOTE = new ServerManagerType("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager", false); 
       public static final ServerManagerType JAVA_PRIVATE = new ServerManagerType("com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager", true);
       public static final ServerManagerType GENERIC_REMOTE_ADAPTER = new ServerManagerType("com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter", true); 
       public static final ServerManagerType RMI_ADAPTER = new ServerManagerType("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManagerAdapter", true); 
       
       /**
        * Compares against literal class names that repeat the constructor arguments above, so
        * renaming a class means updating both places; since toString returns the class name,
        * valueOf(t.toString()) returns t for each of the six instances. Unknown names throw
        * IllegalArgumentException.
        */
       public static ServerManagerType valueOf(String value)
       {
           if ("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager".equals(value))
           {
               return JAVA;       
           }
           if ("com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager".equals(value))
           {
               return JAVA_PRIVATE;       
           }
           if ("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager".equals(value))
           {
               return RMI;       
           }
           if ("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager".equals(value))
           {
               return GENERIC_REMOTE;
           }
           if ("com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter".equals(value))
           {
               return GENERIC_REMOTE_ADAPTER;
           }
           if ("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManagerAdapter".equals(value))
           {
               return RMI_ADAPTER;
           }
           throw new IllegalArgumentException(value);
       }
       
       /**
        * Only a class name string; nothing here loads or checks that the class exists.
        */
       private String serverManagerClass; 
       private final boolean local;
       
       private ServerManagerType(String serverManagerClass, boolean local)
       {
           this.serverManagerClass = serverManagerClass;
           this.local = local;
       }
       
       public String getServerManagerClass()
       {
           return serverManagerClass;       
       }
       
       public String toString()
       {
           return getServerManagerClass();
       }
       
       public boolean isLocal()
       {
           return local;
       }
       
   }
   
   public class TargetLanguage
   {
       /**
        * JAVA has a null template subdirectory, so getTemplateSubDirectory returns null for it;
        * the other three return "C#", "J#" and "VB".
        */
       public static final TargetLanguage JAVA = new TargetLanguage("Java", null);
       public static final TargetLanguage CSHARP = new TargetLanguage("C#", "C#");
       public static final TargetLanguage JSHARP = new TargetLanguage("J#", "J#");
       public static final TargetLanguage VISUAL_BASIC = new TargetLanguage("Visual Basic", "VB");
       
       private String displayName;
       private String templateSubDir;
       
       private TargetLanguage(String displayName, String templateSubDir)
       {
           this.displayName = displayName;
           this.templateSubDir = templateSubDir;
       }
       
       /**
        * Matches the display name, not the template subdirectory: valueOf("Visual Basic") returns
        * VISUAL_BASIC, while valueOf("VB") throws. The thrown IllegalArgumentException carries no
        * message, unlike the other valueOf methods here.
        */
       public static TargetLanguage valueOf(String language)
       {
           if (JAVA.toString().equals(language))
           {
               return JAVA;       
           }
           if (CSHARP.toString().equals(language))
           {
               return CSHARP;       
           }
           if (JSHARP.toString().equals(language))
           {
               return JSHARP;
           }
           if (VISUAL_BASIC.toString().equals(language))
           {
               return VISUAL_BASIC;
           }
           throw new IllegalArgumentException();
       }
       
       /**
        * getName and toString both return the display name.
        */
       public String getName()
       {
           return displayName;
       }
       
       public String toString()
       {
           return displayName;
       }
       
       public String getTemplateSubDirectory()
       {
           return templateSubDir;
       }
       
   }
   
   public class RuleAgentPoolingPolicy
   {
       /**
        * These names are compile-time constants, so ALL_POLICIES and the instances below can use
        * them regardless of declaration order.
        */
       private static final String containerManagedName = "ContainerManaged";
       private static final String fixedName = "Fixed";
       private static final String dynamicName = "Dynamic";
       
       public static final String[] ALL_POLICIES = {containerManagedName, fixedName, dynamicName};
       public static final RuleAgentPoolingPolicy CONTAINER_MANAGED = new RuleAgentPoolingPolicy (containerManagedName);
       public static final RuleAgentPoolingPolicy FIXED = new RuleAgentPoolingPolicy (fixedName);
       public static final RuleAgentPoolingPolicy DYNAMIC = new RuleAgentPoolingPolicy (dynamicName);
           
       /**
        * Exact, case-sensitive match on the name: "Fixed" returns FIXED, while "fixed" or null
        * throws IllegalArgumentException with the input.
        */
       public static RuleAgentPoolingPolicy valueOf(String policy)
       {
           if (containerManagedName.equals (policy)){
               return CONTAINER_MANAGED;
           }
           if (fixedName.equals (policy)){
               return FIXED;
           }
           if (dynamicName.equals (policy)){
               return DYNAMIC;
           }
           
           throw new IllegalArgumentException(policy);
       }
       
       private String name;
       
       private RuleAgentPoolingPolicy (String name)
       {
           this.name = name;
       }
       
       public String toString()
       {
           return name;
       }
   }
   
   /**
    * Holds a Class object rather than a name string; FILE is its only instance and, unlike the
    * other types here, it has no valueOf lookup.
    */
   public class RepositoryAccessorJavaName{
       
       public static final RepositoryAccessorJavaName FILE = new RepositoryAccessorJavaName(NdInnovatorFileRepositoryAccessor.class);
       
       private final Class accessorClass;
       
       private RepositoryAccessorJavaName (Class accessorClass){
           this.accessorClass = accessorClass;
       }
       
       public Class getAccessorClass(){
           return accessorClass;
       }
   }

   /**
    * This class represents the types of servers available.
    */
   public class ServerType
   {
       private static final String statelessName = "Stateless";
       private static final String statefulName = "Stateful";
       private static final String synchronousStatefulName = "SynchronousStateful";
       
       /**
        * Lists the display names in the same order as the STATELESS, STATEFUL and
        * SYNCHRONOUS_STATEFUL instances below; it can come first because the names are
        * compile-time constants.
        */
       public static final String[] ALL_SERVER_TYPES =
           { statelessName, statefulName, synchronousStatefulName };

       /**
        * This is the server type for stateless servers.
        */
       public static final ServerType STATELESS = new ServerType(statelessName,
           "com.quarilix.server.deploy.NdStatelessServer", "stateless");
       
       /**
        * This is the server type for asynchronous stateful servers.
        */
       public static final ServerType STATEFUL = new ServerType(statefulName,
           "com.quarilix.server.deploy.NdAsynchronousStatefulServer", "asyncstateful");
       
       /**
        * This is the server type for synchronous stateful servers.
        */
       public static final ServerType SYNCHRONOUS_STATEFUL = new ServerType(synchronousStatefulName,
           "com.quarilix.server.deploy.NdSynchronousStatefulServer", "syncstateful");

       /**
        * Looks up by display name only: a template subdirectory such as "stateless" or a
        * superclass name throws IllegalArgumentException, while "Stateless" returns STATELESS.
        */
       public static ServerType valueOf(String type)
       {
           if (statelessName.equals (type)){
               return STATELESS;
           }
           if (statefulName.equals (type)){
               return STATEFUL;
           }
           if (synchronousStatefulName.equals (type)){
               return SYNCHRONOUS_STATEFUL;
           }
           
           throw new IllegalArgumentException(type);
       }

       private String name;
       private String serverSuperClass;
       private String templateSubdir;

       /**
        * The <code>ServerType</code> constructor.
        * @param name the display name of the new server type
        * @param serverSuperClass the name of the super class of the
        * class that will be generated for this server type
        * @param templateSubdir the name of the subdirectory within which
        * this server type's template files are located
        */
       private ServerType(String name, String serverSuperClass,
           String templateSubdir)
       {
           this.name = name;
           this.serverSuperClass = serverSuperClass;
           this.templateSubdir = templateSubdir;
       }

       /**
        * Returns the name of the super class of the
        * class that will be generated for this server type.
        * @return the name of the super class of the
        * class that will be generated for this server type
        */
       public String getServerSuperClass()
       {
           return serverSuperClass;
       }
       
       /**
        * The name of the subdirectory within which
        * this server type's template files are located
        * @return the name of the subdirectory within which
        * this server type's template files are located
        */
       public String getTemplateSubdir()
       {
           return templateSubdir;
       }

       /**
        * Returns the display name of this <code>ServerType</code>.
        * @return the display name of this <code>ServerType</code>
        */
       public String toString()
       {
           return name;
       }
   }
}
