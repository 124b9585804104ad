package com.quarilix.server.management.config;

import com.quarilix.dynobj.NdAssemblyConfig;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.NdAssemblyNameInfo;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.management.NdAbstractMgmtBeanPublisherServer;
import com.quarilix.server.management.NdManagementException;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Factory for creating {@link NdMgmtBeanPublisherServer management bean publisher servers}.
 */
public class NdMgmtBeanPublisherServerFactory
            extends NdFactory
{
   //
   // Fields
   //

   /**
    * The domain for the publisher server.
    */
   private String publicationDomain;

   /**
    * Flag to indicate whether the javaName is the default one and is left out of the configuration.
    */
   private boolean javaNameDefault;

   /**
    * Flag to indicate whether the assemblyConfig is the default one and is left out of the configuration.
    */
   private boolean assemblyConfigDefault;

   /**
    * Factory to create NdMgmtConnector.
    */
   private NdMgmtConnectorFactory mgmtConnectorFactory;

   /**
    * The WMI management package prefix.
    */
   private static final String WMI_MGMT_PACKAGE_PREFIX = "com.quarilix.server.management.wmi.";

   /**
    * The deployment manager WMI management package prefix.
    */
   private static final String DMANAGER_WMI_MGMT_PACKAGE_PREFIX = "com.quarilix.server.deploy.manager.management.wmi.";

   /**
    * The underscore character to be used in place of other non-word characters.
    */
   private static final char UNDERSCORE_CHAR = '_';

   //
   // Methods
   //

   /**
    * Creates an NdMgmtBeanPublisherServerFactory using the default implementation and assembly name for the environment.
    */
   public NdMgmtBeanPublisherServerFactory() {
      this(null);
   }     

   /**
    * Creates an NdMgmtBeanPublisherServerFactory using the specified implementation class and default assembly name.
    * 
    * @param javaName the name of the class implementing the publisher server
    */
   public NdMgmtBeanPublisherServerFactory(String javaName) {
      this(javaName, new Object[0]);
   }     

   /**
    * Creates an NdMgmtBeanPublisherServerFactory using the specified implementation class method and arguments
    * and the default assembly name.
    * 
    * @param javaName the name of the class implementing the publisher server
    * @param javaMethodArg arguments to the creation method of the publisher server
    */
   public NdMgmtBeanPublisherServerFactory(String javaName, Object[] javaMethodArg) {
      // With no class name the implementation depends on .NET support: the WMI publisher server
      // when it is enabled, the default JMX publisher server otherwise.
      super((javaName == null ? (NdDotNETLib.isDotNETSupportEnabled()
                                 ? "com.quarilix.server.management.wmi.NdWMIMgmtBeanPublisherServer"
                                 : "com.quarilix.server.management.jmx.NdDefaultJMXPublisherServer")
                              : javaName), javaMethodArg);

      // Marks the class name as the default so that useInConfig leaves javaName out of the saved
      // configuration. setJavaName clears the mark.
      if (javaName == null) {
         javaNameDefault = true;
      }

      String defaultAssemblyName = getDefaultMgmtBeanAssemblyName();

      // The default assembly name is null when .NET support is off, so an assembly config is only
      // set when .NET support is on.
      if (defaultAssemblyName != null) {
         // setAssemblyConfig is overridden to clear assemblyConfigDefault, so the flag has to be
         // set after this call and not before it.
         setAssemblyConfig(new NdAssemblyConfig(defaultAssemblyName, true, ""));
         assemblyConfigDefault = true;
      }
   }

   /** {@inheritDoc} */
   @Override
   public void setJavaName(String javaName) {
      // Any name given explicitly is written to the configuration from now on, even one equal to
      // the default.
      javaNameDefault = false;

      super.setJavaName(javaName);
   }   

   /** {@inheritDoc} */
   @Override
   public void setAssemblyConfig(NdAssemblyConfig assemblyConfig) {
      // This runs on every call, including the temporary set and reset done inside
      // newPublisherServer.
      assemblyConfigDefault = false;

      super.setAssemblyConfig(assemblyConfig);
   }   

   /**
    * Return the domain for the publisher server.
    * 
    * @return the domain for the publisher server
    */
   public String getPublicationDomain()
   {
      return publicationDomain;
   }

   /**
    * Set the domain for the publisher server.
    * 
    * @param publicationDomain the domain for the publisher server
    */
   public void setPublicationDomain(String publicationDomain)
   {
      this.publicationDomain = publicationDomain;
   }

   /**
    * Return a new publisher server created using this factory.
    * 
    * @return a new publisher server created using this factory
    * 
    * @throws NdManagementException  raised if there is a problem initializing the publisher server
    */
   public NdMgmtBeanPublisherServer newPublisherServer()
            throws NdManagementException {
      NdMgmtBeanPublisherServer newPublisherServer;
      boolean setDefaultAssemblyConfig = false;
      // Non-null only when .NET support is enabled. It throws IllegalStateException if the
      // management assembly name is unavailable, and it wraps NdDotNETSupportException.
      String defaultAssemblyName = getDefaultMgmtBeanAssemblyName();

      try {
         if (defaultAssemblyName != null) {
            // A default assembly config is supplied only for this one creation, and only when none
            // is set. The finally block sets it back to null, but through setAssemblyConfig, which
            // also clears assemblyConfigDefault.
            if (getAssemblyConfig() == null) {
               setDefaultAssemblyConfig = true;
               setAssemblyConfig(new NdAssemblyConfig(defaultAssemblyName, true, ""));
            }
         }

         // The configured class must implement NdMgmtBeanPublisherServer, or this cast throws
         // ClassCastException.
         newPublisherServer = (NdMgmtBeanPublisherServer) newInstance();
         
         NdClassLoadingContext ctx = getClassLoadingContext();
         // A null context or a null domain leaves the new server's own setting untouched.
         if (ctx != null) {
            newPublisherServer.setClassLoadingContext(ctx);
         }
         
         String publicationDomain = getPublicationDomain();
         if (publicationDomain != null) {
            newPublisherServer.setPublicationDomain(publicationDomain);
         }
         // The connector factory can only be handed to NdAbstractMgmtBeanPublisherServer
         // subclasses. Any other implementation fails the cast here once a connector factory is
         // set.
         if (mgmtConnectorFactory != null) {
            ((NdAbstractMgmtBeanPublisherServer)newPublisherServer).setMgmtConnectorFactory(mgmtConnectorFactory);
         }
         // Initialization runs last, so the server already has its class loading context, domain
         // and connector factory.
         newPublisherServer.initialize();
      } finally {
         // This also runs when creation or initialization throws, so the temporary assembly config
         // is never left behind.
         if (setDefaultAssemblyConfig) {
            setAssemblyConfig(null);
         }
      }

      return newPublisherServer;
   }

   /**
    * Returns whether this factory uses the default implementation and no publication domain.
    * 
    * @return true if this factory has the default configuration
    */
   public boolean obtainIsDefault() {
      // assemblyConfig plays no part in this test. A factory with a custom assembly config still
      // counts as default.
      return (javaNameDefault && (publicationDomain == null));
   }

   /** {@inheritDoc} */
   @Override
   public boolean useInConfig(String propName) {
      // Properties holding defaults are omitted from the configuration, and every other property
      // is left to the superclass. propName must not be null.
      if (javaNameDefault && propName.equals("javaName")) {
         return false;
      } else if (assemblyConfigDefault && propName.equals("assemblyConfig")) {
         return false;
      } else {
         return super.useInConfig(propName);
      }
   }   

   /**
    * Checks that the publication domain neither begins nor ends with a backslash when .NET support is enabled.
    * 
    * @param publicationDomain the publication domain to check
    */
   public static void checkValidPublicationDomain(String publicationDomain) {
      // The check applies only with .NET support. Null and empty domains always pass.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         if ((publicationDomain != null) && (publicationDomain.length() > 0)) {
            if (publicationDomain.startsWith("\\") || publicationDomain.endsWith("\\")) {
               throw new IllegalArgumentException(NdStrings.formatMessageWith1("NamespaceCannotBeginOrEndWithBackslash",
                                                                               publicationDomain));
            }
         }
      }
   } 

   /**
    * Turns the publication domain into a lower case package name, replacing backslashes with dots and
    * characters not allowed in identifiers with underscores.
    */
   private static String sanitizeDomain(String publicationDomain) {
      // Example: "Root\\Test-1 A" becomes "root.test-1 a" after the replace and lower-casing, then
      // "root.test_1_a". Dots are kept as they are, so doubled backslashes give an empty segment,
      // and a segment may start with a digit. Lower-casing uses the default locale.
      String d = publicationDomain.replace('\\', '.').toLowerCase();
      StringBuffer result = new StringBuffer(d.length());

      for (int i = 0; i < d.length(); i++) {
         char c = d.charAt(i);
         if (c != '.') {
            if (Character.isWhitespace(c)) {
               c = UNDERSCORE_CHAR;
            } else if ('$' == c) {
               c = UNDERSCORE_CHAR;
            } else if (!Character.isJavaIdentifierPart(c)) {
               c = UNDERSCORE_CHAR;
            }
         }
         result.append(c);
      }

      return result.toString();
   }

   /**
    * Returns the assembly name of the .NET management bean when using the default publication domain.
    * 
    * @return the assembly name of the .NET management bean
    */
   public static String getDefaultMgmtBeanAssemblyName() {
      // Returns null without .NET support. With .NET support it never returns null and throws
      // instead.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         try {
            String fullName = NdDotNETLib.getDotNETProductInfo().getMgmtBeanAssemblyName();

            if (fullName == null) {
               throw new IllegalStateException(NdStrings.getMessage("DotNETManagementAndMonitoringNotInstalled"));
            }

            return fullName;
         } catch (NdDotNETSupportException e) {
            // The checked exception is wrapped so that callers need not declare it.
            throw new NdWrappedRuntimeException(e);
         }
      } else {
         return null;
      }          
   }

   /**
    * Returns the short assembly name (without version or locale info) of the .NET management bean.
    * 
    * @return the assembly name of the .NET management bean
    */
   public static String getDefaultMgmtBeanAssemblyShortName() {
      return "com.quarilix.AdvisorSvrMgmt";
   }

   /**
    * Example: domain "root\\Test" gives "com.quarilix.root.test.AdvisorSvrMgmt". A domain
    * beginning or ending with a backslash throws IllegalArgumentException first.
    */
   private static String buildAdvisorSvrMgmtName(String publicationDomain) {
      checkValidPublicationDomain(publicationDomain);

      StringBuffer buf = new StringBuffer("com.quarilix.");
      buf.append(sanitizeDomain(publicationDomain));
      buf.append('.');
      buf.append("AdvisorSvrMgmt");
      return buf.toString();
   }

   /**
    * Returns the .NET management bean assembly name for the specified publication domain.
    * 
    * @param publicationDomain the management publication domain for which the assembly name is requested
    * 
    * @return the assembly name of the .NET management bean
    */
   public static String getMgmtAssemblyNameForPublicationDomain(String publicationDomain) {
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         String defaultAssemblyName = getDefaultMgmtBeanAssemblyName();

         String assemblyShortName, assemblyFullName;

         // A null or empty domain, and the standard domain compared ignoring case, all map to the
         // default assembly name.
         if ((publicationDomain != null) && (publicationDomain.length() > 0)
               && (!"root\\FairIsaac\\BlazeAdvisor\\Server".equalsIgnoreCase(publicationDomain))) {
            assemblyShortName = buildAdvisorSvrMgmtName(publicationDomain);
            // The custom name takes the version and culture of the installed default assembly, so
            // both assemblies stay at the same version.
            NdAssemblyNameInfo advisorSvrMgmtInfo = NdAssemblyNameInfo.parse(defaultAssemblyName);

            assemblyFullName = NdAssemblyNameInfo.buildFullName(assemblyShortName,
                                                                        advisorSvrMgmtInfo.version,
                                                                        advisorSvrMgmtInfo.culture,
                                                                        null);
         } else {
            assemblyFullName = defaultAssemblyName;
         }

         return assemblyFullName;
      } else {
         return null;
      }
   }

   /**
    * Returns the short .NET management bean assembly name for the specified publication domain.
    * 
    * @param publicationDomain the management publication domain for which the short assembly name is requested
    * 
    * @return the assembly name of the .NET management bean
    */
   public static String getMgmtAssemblyShortNameForPublicationDomain(String publicationDomain) {
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         String assemblyShortName;

         // The same domain test as for the full name, so the short and full names always agree on
         // whether a custom assembly is used.
         if ((publicationDomain != null) && (publicationDomain.length() > 0)
               && (!"root\\FairIsaac\\BlazeAdvisor\\Server".equalsIgnoreCase(publicationDomain))) {
            assemblyShortName = buildAdvisorSvrMgmtName(publicationDomain);
         } else {
            assemblyShortName = getDefaultMgmtBeanAssemblyShortName();
         }

         return assemblyShortName;
      } else {
         return null;
      }
   }

   /**
    * Returns the assembly name of the .NET management events bean when using the default publication domain.
    * 
    * @return the assembly name of the .NET management events bean
    */
   public static String getDefaultMgmtEventsAssemblyName() {
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         try {
            String fullName = NdDotNETLib.getDotNETProductInfo().getMgmtEventsAssemblyName();

            if (fullName == null) {
               throw new IllegalStateException(NdStrings.getMessage("DotNETManagementAndMonitoringNotInstalled"));
            }

            return fullName;
         } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
         }
      } else {
         return null;
      }          
   }

   /**
    * Returns the short assembly name (without version or locale info) of the .NET management events bean.
    * 
    * @return the assembly name of the .NET management events bean
    */
   public static String getDefaultMgmtEventsAssemblyShortName() {
      return "com.quarilix.AdvisorSvrMgmtEvents";
   }

   /**
    * Example: domain "root\\Test" gives "com.quarilix.root.test.AdvisorSvrMgmtEvents". The domain
    * is validated first.
    */
   private static String buildAdvisorSvrMgmtEventsName(String publicationDomain) {
      checkValidPublicationDomain(publicationDomain);

      StringBuffer buf = new StringBuffer("com.quarilix.");
      buf.append(sanitizeDomain(publicationDomain));
      buf.append('.');
      buf.append("AdvisorSvrMgmtEvents");
      return buf.toString();
   }

   /**
    * Returns the .NET management events bean assembly name for the specified publication domain.
    * 
    * @param publicationDomain the management publication domain for which the assembly name is requested
    * 
    * @return the assembly name of the .NET management events bean
    */
   public static String getMgmtEventsAssemblyNameForPublicationDomain(String publicationDomain) {
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         String defaultAssemblyName = getDefaultMgmtEventsAssemblyName();

         String assemblyShortName, assemblyFullName;

         // A null or empty domain, and the standard domain compared ignoring case, give the
         // default events assembly.
         if ((publicationDomain != null) && (publicationDomain.length() > 0)
               && (!"root\\FairIsaac\\BlazeAdvisor\\Server".equalsIgnoreCase(publicationDomain))) {
            assemblyShortName = buildAdvisorSvrMgmtEventsName(publicationDomain);
            // Version and culture are copied from the installed default events assembly.
            NdAssemblyNameInfo advisorSvrMgmtEventsInfo = NdAssemblyNameInfo.parse(defaultAssemblyName);

            assemblyFullName = NdAssemblyNameInfo.buildFullName(assemblyShortName,
                                                                        advisorSvrMgmtEventsInfo.version,
                                                                        advisorSvrMgmtEventsInfo.culture,
                                                                        null);
         } else {
            assemblyFullName = defaultAssemblyName;
         }

         return assemblyFullName;
      } else {
         return null;
      }
   }

   /**
    * Returns the short .NET management events bean assembly name for the specified publication domain.
    * 
    * @param publicationDomain the management publication domain for which the short assembly name is requested
    * 
    * @return the assembly name of the .NET management events bean
    */
   public static String getMgmtEventsAssemblyShortNameForPublicationDomain(String publicationDomain) {
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         String assemblyShortName;

         if ((publicationDomain != null) && (publicationDomain.length() > 0)
               && (!"root\\FairIsaac\\BlazeAdvisor\\Server".equalsIgnoreCase(publicationDomain))) {
            assemblyShortName = buildAdvisorSvrMgmtEventsName(publicationDomain);
         } else {
            assemblyShortName = getDefaultMgmtEventsAssemblyShortName();
         }

         return assemblyShortName;
      } else {
         return null;
      }
   }

   /**
    * Returns the .NET implementation class for the specified class using the specified publication domain.  For a
    * non-default publication domain, classes in the WMI management packages whose simple names begin with "Nd"
    * are moved into a custom package named after the publication domain.
    * 
    * @param publisherClassName the .NET implementation class name
    * @param publicationDomain the management publication domain
    * 
    * @return the .NET implementation class for the specified class using the specified publication domain
    */
   public static String getPublisherClassNameForPublicationDomain(String publisherClassName, String publicationDomain) {
      // Names change only with .NET support and a non-default domain. In every other case the
      // input is returned unchanged, null included.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         if ((publicationDomain != null) && (publicationDomain.length() > 0)
               && (!"root\\FairIsaac\\BlazeAdvisor\\Server".equalsIgnoreCase(publicationDomain))) {
            // This validation runs before the class name is looked at, so a bad domain throws even
            // for names that would not be renamed.
            checkValidPublicationDomain(publicationDomain);

            // Only classes whose simple name starts with "Nd" are moved, and the subpackage path
            // after the WMI prefix is kept. Example:
            // "com.quarilix.server.management.wmi.NdWMIServerMgmtBeanPublisher" with "root\\Test"
            // becomes
            // "com.quarilix.server.management.wmi.custom.root.test.NdWMIServerMgmtBeanPublisher".
            // Names already under "custom." are skipped, so repeated calls do not nest.
            if ((publisherClassName != null) && (publisherClassName.length() > 0) 
                  && (publisherClassName.startsWith(WMI_MGMT_PACKAGE_PREFIX)
                     && !publisherClassName.startsWith(WMI_MGMT_PACKAGE_PREFIX + "custom.")
                     && !publisherClassName.startsWith(WMI_MGMT_PACKAGE_PREFIX + "dmanager.custom."))
                  && (publisherClassName.substring(publisherClassName.lastIndexOf(".")).startsWith(".Nd"))) {

               StringBuffer newName = new StringBuffer(WMI_MGMT_PACKAGE_PREFIX);
               newName.append("custom.");
               newName.append(sanitizeDomain(publicationDomain));
               newName.append('.');

               // set the publisherClassName to the new name value
               publisherClassName = newName.append(publisherClassName.substring(WMI_MGMT_PACKAGE_PREFIX.length())).toString();
            } else if (   (publisherClassName != null) && (publisherClassName.length() > 0)
                       && (publisherClassName.startsWith(DMANAGER_WMI_MGMT_PACKAGE_PREFIX)
                          && !publisherClassName.startsWith(WMI_MGMT_PACKAGE_PREFIX + "dmanager.custom."))
                       && (publisherClassName.substring(publisherClassName.lastIndexOf(".")).startsWith(".Nd"))) {

               // Deployment manager classes move into the main WMI package under
               // "dmanager.custom." plus the sanitized domain, keeping the part after the
               // deployment manager prefix. Example:
               // "com.quarilix.server.deploy.manager.management.wmi.NdFoo" with "root\\Test"
               // becomes "com.quarilix.server.management.wmi.dmanager.custom.root.test.NdFoo".
               // The result no longer has the deployment manager prefix, so a second call leaves
               // it unchanged.
               StringBuffer newName = new StringBuffer(WMI_MGMT_PACKAGE_PREFIX);
               newName.append("dmanager.custom.");
               newName.append(sanitizeDomain(publicationDomain));
               newName.append('.');

               // set the publisherClassName to the new name value
               publisherClassName = newName.append(publisherClassName.substring(DMANAGER_WMI_MGMT_PACKAGE_PREFIX.length())).toString();
            }
         }
      }

      return publisherClassName;
   }

   /**
    * Set the factory to create NdMgmtConnector.
    * 
    * @param mgmtConnectorFactory the factory to create NdMgmtConnector
    */
   public void setMgmtConnectorFactory(NdMgmtConnectorFactory mgmtConnectorFactory) {
      this.mgmtConnectorFactory = mgmtConnectorFactory;
   }

   /**
    * Returns the factory to create NdMgmtConnector.
    * 
    * @return the factory to create NdMgmtConnector.
    */
   public NdMgmtConnectorFactory getMgmtConnectorFactory() {
      return mgmtConnectorFactory;
   }
}
