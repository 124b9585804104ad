/*
 * Finds the qdeployer template tree and reads templates from it. The template home directory is
 * found once, by locating a reference template resource and trimming its URL path to the enclosing
 * directory, and is then cached in a static field. Instance methods use the vendor names given to
 * the constructor: file listings merge the base directory with each vendor directory, while single
 * template reads try vendors from last to first and then fall back to the base. In separated mode,
 * the server, client and dmanager subdirectories are also scanned, and their files are keyed with
 * the subdirectory prefix.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class NdQDeployerTemplateLoader {

  /**
   * Resource-relative base used for Java templates; .NET mode uses dotNetTemplatesDir instead.
   */
  private static String templatesBaseDir = "templates" + "/" + "qdeployer";
  private static String dotNetTemplatesDir = "templates" + "/" + "qdeployer" + "/" + "dotNET";
  /**
   * Static cache filled by the first successful getTemplateHome call and never cleared, so every
   * instance shares it.
   */
  private static String templateHome = null;
  /**
   * Directories passed to resource lookups; when null, getTemplateExternalResourceDirs fills in a
   * default on first use.
   */
  private static String[] externalResourceDirs = null;

  private static final String JAVA_TEMPLATE_REF_FILE = "PrefixDManager.java" ;
  private static final String DOTNET_TEMPLATE_REF_FILE = "PrefixDManager.dotNET" ;
  private static final String FILE_DESCRIPTIONS_NAME = "file.descriptions";
  private static final String DEPLOY_CONFIG_NAME = "deploy.config";
  public static final String VENDOR_DIR = "vendor";

  // separate structure
  public static final String  SLASH = File.separator;
  public static final String	SERVER_SUB = "server";
  public static final String	CLIENT_SUB = "client";
  public static final String	DMANAGER_SUB = "dmanager";

  /**
   * Relative to the template home; when null, getVendorCanonicalPath returns null.
   */
  private	String	vendorRelativePath ;

  /**
   * Order matters: openTemplateStream gives the last vendor the highest priority.
   * getDescriptionsFromDir and collectAllTemplates read the length directly, so they need a
   * non-null array.
   */
  private	String[]	vendorNames ;
  /**
   * Turns on scanning of the server, client and dmanager subdirectories and the
   * subdirectory-prefixed template keys.
   */
  public boolean _isSeparatedStructured ;

  public NdQDeployerTemplateLoader( String[] vendorsPassed ) {
    this(vendorsPassed, false);
  }

  public NdQDeployerTemplateLoader( String[] vendorsPassed, boolean asSeparated ) {
    vendorNames = vendorsPassed;
    _isSeparatedStructured = asSeparated ;
  }

  public void setVendorRelativePath( String ndServerIncludeRelative ) {
    vendorRelativePath = ndServerIncludeRelative ;
  }

  //====================================================================================================
  private static String extractTemplateHome( String templateRefPath ) throws NdServerException {
    // Returns the reference path's directory part, with its leading portion removed in a way that
    // depends on the platform branch; a null path is returned as null.
    String dmanagerDir = templateRefPath;
    if (templateRefPath != null) {

      if (NdDotNETLib.isDotNETSupportEnabled()) {
        dmanagerDir = templateRefPath
          .substring(templateRefPath.indexOf("/") + new String("/").length(), templateRefPath.lastIndexOf("/"));
      } else if (NdSystemProperties.getJavaVendorType() == 1) {
        // Keeps the text between "/FILE" and the last slash, with backslashes turned into forward
        // slashes. The next step joins the text before the first "/+/" directly to the text after
        // it.
        dmanagerDir = templateRefPath.substring(templateRefPath.indexOf("/FILE") + new String("/FILE").length(),
                                                templateRefPath.lastIndexOf("/")).replace('\\', '/');
        dmanagerDir = dmanagerDir.substring(0, dmanagerDir.indexOf("/+/")) + dmanagerDir.substring(
          dmanagerDir.indexOf("/+/") + new String("/+/").length());
      } else {
        // Example: "/opt/x/templates/qdeployer/PrefixDManager.java" gives
        // "opt/x/templates/qdeployer". If that relative path does not exist,
        // "/opt/x/templates/qdeployer" is tried, and an exception is thrown if neither exists.
        dmanagerDir = templateRefPath.substring(templateRefPath.indexOf("/") + 1, templateRefPath.lastIndexOf("/"));
        // retry as an absolute path
        if (!new File(dmanagerDir).exists()) {
          dmanagerDir = "/" + dmanagerDir;
          if (!new File(dmanagerDir).exists()) {
            throw new NdServerException(NdStrings.formatOne("ErrorGettingTemplateHomeUsingRefPath", templateRefPath));
          }
        }
      }
    }
    return dmanagerDir;
  }

  /**
   * Replaces the lookup directories for all instances. Passing null makes the next get rebuild the
   * default.
   */
  public static void setTemplateExternalResourceDirs( String[] dirs ) {
    externalResourceDirs = dirs;
  }

  public static String[] getTemplateExternalResourceDirs() {
    // The default is the "lib" folder under the product install directory, or no directories when
    // the install directory is unknown.
    if (externalResourceDirs == null) {
      String path = NdProductInfo.getInstallDirectory("NdAdvisorServer");
      if (path != null) {
        externalResourceDirs = new String[] { new File(path, "lib").getPath() };
      } else {
        externalResourceDirs = new String[0];
      }
    }
    return externalResourceDirs;
  }

  /**
   * Returns the URL file part of the reference template, or null when it cannot be found. The
   * system resource lookup is tried first, then the class-relative lookup with a leading slash.
   */
  public static String getTemplateRefPath() {
    String str = null;
    URL resURL = null;
    String templateName;
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      templateName = dotNetTemplatesDir + "/" + DOTNET_TEMPLATE_REF_FILE;
    } else {
      templateName = templatesBaseDir + "/" + JAVA_TEMPLATE_REF_FILE;
    }
    resURL = NdIOUtil.getSystemResource(templateName, getTemplateExternalResourceDirs(), true);

    if (resURL == null)
    {
      resURL = NdIOUtil.getResource(NdQDeployerTemplateLoader.class, "/" + templateName,
                                    getTemplateExternalResourceDirs(),
                                    true);
    }

    if (resURL != null) {
      str = resURL.getFile();
    }
    return str;
  }

  public static String getTemplateHome() throws NdServerException {
    // Computed only once. A missing reference raises an error instead of caching null, so a later
    // call will try again.
    if (templateHome == null) {
      String templateRefPath = getTemplateRefPath();
      if (templateRefPath == null) {
        throw new NdServerException(NdStrings.get("ErrorLoadingTemplateReference"));
      }
      templateHome = extractTemplateHome(templateRefPath);
    }
    return templateHome;
  }

  /**
   * Lists the names of the child directories of tempDir, skipping version-control folders and the
   * server, client and dmanager subdirectories. It returns an empty array when there are none or
   * the listing fails; name is used only in the error message.
   */
  private static String[] listTemplateSubdirs( File tempDir, String name ) throws NdServerException {
    // look for other vendor dirs
    String[] vendorsFound = tempDir.list();
    String[] v = new String[0];
    String vendorsDir = null;
    Vector vt = new Vector();
    try {
      vendorsDir = tempDir.getCanonicalPath();
    } catch (IOException ioe) {
      throw new NdServerException(NdStrings.formatOne("ErrorGettingList", name), ioe);
    }
    // tempDir.list() returns null when tempDir is not a readable directory; that case gives the
    // empty result.
    if (vendorsFound != null && vendorsFound.length > 0) {
      for (int i = 0; i < vendorsFound.length; i++) {
        if (new File(vendorsDir + "/" + vendorsFound[i]).isDirectory()) {
          if (!vendorsFound[i].equals("CVS") && !vendorsFound[i].equals(".svn") &&
            !vendorsFound[i].equals(SERVER_SUB) &&
            !vendorsFound[i].equals(CLIENT_SUB) && !vendorsFound[i].equals(DMANAGER_SUB)) {
            vt.addElement(vendorsFound[i]);
          }
        }
      }
      if (vt.size() > 0) {
        v = new String[vt.size()];
        vt.copyInto(v);
      }
    }
    return v;
  }

  //====================================================================================================

  private String getVendorCanonicalPath() throws NdServerException {
    // Resolves vendorRelativePath against the template home, so calling it may trigger the
    // template home lookup and its exception.
    String vendor = null;
    if (vendorRelativePath != null) {
      try {
        vendor = new File(getTemplateHome(), vendorRelativePath).getCanonicalPath();
      } catch (IOException ioe) {
        throw new NdServerException(ioe);
      }
    }
    return vendor;
  }

  private void addTemplateFiles( String vendorDir, String[] fileList,
                                 Hashtable fileTable ) throws NdServerException {
    getVendorCanonicalPath();
    if (fileList != null && fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        // Each plain file except file.descriptions and deploy.config becomes a key; subdirectories
        // are left to addTemplatesFromDir.
        String uberFileName = vendorDir + "/" + fileList[i];
        //skip any subdirectories
        if (!(new File(uberFileName)).isDirectory()) {
          //skip file descriptions and deploy config
          if (!uberFileName.endsWith(FILE_DESCRIPTIONS_NAME) && !uberFileName.endsWith(DEPLOY_CONFIG_NAME)) {
            // we have something to put in the hashtable
            String nextKey = resolveTemplateKey(vendorDir, fileList[i]);
            // first, kill any and/or all of those pretenders
            if (fileTable.contains(nextKey))
              fileTable.remove(nextKey);
            // Key and value are the same string, so the table acts as a set of template keys and
            // duplicates from several directories collapse into one entry.
            fileTable.put(nextKey, nextKey);
          }
        }
      }
    }
  }

  /**
   * In separated mode, a file found in a directory ending with server, client or dmanager is keyed
   * as that directory name plus the separator plus the file name. For example, ".../acme/server"
   * and "X.java" give "server/X.java" on a "/" separator system; otherwise the bare file name is
   * the key.
   */
  private String resolveTemplateKey( String vendorDir, String fileName ) {
    String keyName = fileName;
    if (_isSeparatedStructured) {
      if (vendorDir.endsWith(SLASH + SERVER_SUB) || vendorDir.endsWith(SLASH + CLIENT_SUB) ||
        vendorDir.endsWith(SLASH + DMANAGER_SUB)) {
        String lastDir = vendorDir.substring(vendorDir.lastIndexOf(SLASH) + 1);
        keyName = lastDir + SLASH + fileName;
      }
    }
    return keyName;
  }

  /**
   * Adds the directory's own files, then, in separated mode, the files of any server, client and
   * dmanager subdirectories that exist.
   */
  private void addTemplatesFromDir( String templateDirName, Hashtable fileTable ) throws NdServerException {
    File templateDir = new File(templateDirName);
    String[] fileList = templateDir.list();
    addTemplateFiles(templateDirName, fileList, fileTable);
    if (_isSeparatedStructured) {
      //  Must look for the server and client -- this is for the new structure
      File vendorSub = null;
      String[] vendFiles = null;
      vendorSub = new File(templateDir, SERVER_SUB);
      if (vendorSub.exists()) {
        vendFiles = vendorSub.list();
        addTemplateFiles(templateDirName + SLASH + SERVER_SUB, vendFiles, fileTable);
      }
      vendorSub = new File(templateDir, CLIENT_SUB);
      if (vendorSub.exists()) {
        vendFiles = vendorSub.list();
        addTemplateFiles(templateDirName + SLASH + CLIENT_SUB, vendFiles, fileTable);
      }
      vendorSub = new File(templateDir, DMANAGER_SUB);
      if (vendorSub.exists()) {
        vendFiles = vendorSub.list();
        addTemplateFiles(templateDirName + SLASH + DMANAGER_SUB, vendFiles, fileTable);
      }
    }
  }

  /**
   * Scans the template home first and then home/<vendor> for each vendor in order, all into one
   * table.
   */
  private Hashtable collectAllTemplates( String mainTemplateHome ) throws NdServerException {
    Hashtable fileTable = new Hashtable();
    addTemplatesFromDir(mainTemplateHome, fileTable);
    // now run for each vendor
    for (int i = 0; i < vendorNames.length; i++) {
      String vendorDir = mainTemplateHome + "/" + vendorNames[i];
      addTemplatesFromDir(vendorDir, fileTable);
    }
    return fileTable;
  }

  /**
   * Loads every file.descriptions file in the listing into the shared Properties, so a key loaded
   * later overwrites the same key from an earlier file.
   */
  private void loadDescriptionFiles( String vendorDir, String[] fileList, Properties descProp )
    throws NdServerException {
    if (fileList != null && fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        String uberFileName = vendorDir + "/" + fileList[i];
        File file = new File(uberFileName);
        //skip any subdirectories
        if (!file.isDirectory()) {
          //only file descriptions are loaded
          if (uberFileName.endsWith(FILE_DESCRIPTIONS_NAME)) {
            // The stream is closed in finally, and a close failure is reported with the same
            // message as a load failure.
            FileInputStream descFis = null;
            try {
              descFis = new FileInputStream(file);
              descProp.load(descFis);
            } catch (IOException ioe) {
              throw new NdServerException(
                NdStrings.formatOne("ErrorLoadingFileDescription", uberFileName),
                ioe);
            } finally {
              try {
                if (descFis != null) {
                  descFis.close();
                }
              } catch (IOException e) {
                throw new NdServerException(
                  NdStrings.formatOne("ErrorLoadingFileDescription", uberFileName),
                  e);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Tries templatesBase/<vendor>/<subpath> from the last vendor to the first and stops at the
   * first hit, then tries templatesBase/<subpath>. It returns null if nothing is found; the caller
   * owns and must close the returned stream.
   */
  private InputStream openTemplateStream( String templateSubpath ) {
    InputStream is = null;
    String vendor;
    String templatesBase;
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      templatesBase = dotNetTemplatesDir;
    } else {
      templatesBase = NdQDeployerTemplateLoader.templatesBaseDir;
    }

    if (vendorNames != null && vendorNames.length > 0) {
      for (int i = vendorNames.length - 1; i >= 0; i--) {
        vendor = vendorNames[i];
        String streamUri = templatesBase + SLASH + vendor + SLASH + templateSubpath;
        is = NdIOUtil.getSystemResourceAsStream(streamUri, getTemplateExternalResourceDirs(), true);
        if (is != null) {
          break;
        }
      }
    }
    if (is == null) {
      String streamUri = templatesBase + SLASH + templateSubpath;
      is = NdIOUtil.getSystemResourceAsStream(streamUri, getTemplateExternalResourceDirs(), true);
    }
    return is;
  }

  public static boolean canFindTemplateRefPath() {
    return getTemplateRefPath() != null;
  }

  /**
   * Reports whether openTemplateStream finds the subpath, closing the probe stream at once; a
   * close failure is rethrown unchecked.
   */
  public boolean isTemplateAvailable( String templateSubpath ) {
    boolean ret = false;
    InputStream is = openTemplateStream(templateSubpath);
    if (is != null) {
      try {
        is.close();
        ret = true;
      } catch (IOException e) {
        throw new NdWrappedRuntimeException(e);
      }
    }
    return ret;
  }

  //-----------------------------------------------------------------------
  // loadTemplate - read the contents of a template file
  //-----------------------------------------------------------------------
  public synchronized String loadTemplate( String templateSubpath ) throws NdServerException {
    // Synchronized on the loader instance. A missing template is reported as TemplateNotFound, and
    // read or close errors as ErrorLoadingTemplate.
    InputStream is = null;
    BufferedInputStream bis = null;
    byte[] fileData = new byte[0];

    try {
      is = openTemplateStream(templateSubpath);
      if (is == null) {
        throw new NdServerException(NdStrings.formatOne("TemplateNotFound", templateSubpath));
      }

      bis = new BufferedInputStream(is);
      fileData = NdIOUtil.readAllBytes(bis);
      bis.close();
    } catch (IOException ioe) {
      throw new NdServerException(NdStrings.formatOne("ErrorLoadingTemplate", templateSubpath), ioe);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (bis != null) {
          bis.close();
        }
      } catch (IOException e) {
        throw new NdServerException(NdStrings.formatOne("ErrorLoadingTemplate", templateSubpath), e);
      }
    }
    // Decodes the bytes with the platform default charset.
    return new String(fileData);
  }

  /**
   * Lists the subdirectory names under home/subdir1/subdir2/name through listTemplateSubdirs; the
   * result is empty when that path does not exist.
   */
  public static String[] getDynamicList( String subdir1, String subdir2, String name )
    throws NdServerException {
    String[] lists = new String[0];
    String mainTemplateHome = getTemplateHome();
    File serverTemp = new File(new File(mainTemplateHome), subdir1 + "/" + subdir2 + "/"
                                                             + name);

    if (serverTemp.exists()) {
      serverTemp.getAbsolutePath();
      try {
        serverTemp.getCanonicalPath();
      } catch (Exception e) {
      }
      lists = listTemplateSubdirs(serverTemp, subdir1);
    }
    return lists;
  }

  public static String[] getVendorList( String subdir1, String subdir2 )
    throws NdServerException {
    return getDynamicList(subdir1, subdir2, VENDOR_DIR);
  }

  /**
   * Outside .NET mode, a non-empty subtype directory is appended to the template subdirectory. For
   * example, "web" and "jsp" give the vendors under home/web/jsp/appType/vendor.
   */
  public static String[] getVendorList( NdDeploymentEnvironment parentEnvironment, String appType )
    throws NdServerException {
    String subdirFile = parentEnvironment.getTemplateSubdir(null);
    String sub = parentEnvironment.getSubTypeSubDirectory(null);
    //this could be an environment that does have client types
    if (!NdDotNETLib.isDotNETSupportEnabled()) {
      if (sub != null && sub.length() != 0) {
        subdirFile += SLASH + sub;
      }
    }
    return getDynamicList(subdirFile, appType, VENDOR_DIR);
  }

  public static String[] getClientTypeList( String subdir1, String subdir2, String subdir3 )
    throws NdServerException {
    return getDynamicList(subdir1, subdir2, subdir3);
  }

  /**
   * Returns the combined template key set from the template home and every vendor directory.
   */
  public Hashtable getTemplates() throws NdServerException {
    Hashtable fileTable = new Hashtable();
    String mainTemplateHome = getTemplateHome();
    return collectAllTemplates(mainTemplateHome);
  }

  /**
   * Merges the description files from templateDirName and each templateDirName/<vendor> directory;
   * because Properties is a Hashtable, the loaded Properties object itself is returned.
   */
  public Hashtable getDescriptionsFromDir( String templateDirName )
    throws NdServerException {
    Hashtable descFileTable = new Hashtable();
    Properties descProp = new Properties();
    File templateDir = new File(templateDirName);
    String[] fileList = templateDir.list();
    loadDescriptionFiles(templateDirName, fileList, descProp);
    // now run for each vendor
    for (int i = 0; i < vendorNames.length; i++) {
      String vendorDir = templateDirName + "/" + vendorNames[i];
      File vendorDirFile = new File(vendorDir);
      fileList = vendorDirFile.list();
      loadDescriptionFiles(vendorDir, fileList, descProp);
    }

    if (descProp != null) {
      descFileTable = descProp;
    }

    return descFileTable;
  }

  /**
   * Reads the descriptions starting at the cached template home, which is looked up first if
   * needed.
   */
  public Hashtable getFileDescriptions() throws NdServerException {
    Hashtable fileTable = new Hashtable();
    String mainTemplateHome = getTemplateHome();
    return getDescriptionsFromDir(mainTemplateHome);
  }

}
