package com.quarilix.server.deploy.webservice.rma;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

public class NdJarHandler {
  private static final String FILE_SEPARATOR = System.getProperty("file.separator");
  private String warFileName;
  private String targetDirectory;

  /**
   * Initialize
   * 
   * @param targetDir   directory the war file is written to
   * @param warName     war file name (w/o extension)
   */
  public void initialize(String targetDir, String warName) {
    this.targetDirectory = targetDir;
    // ".war" is appended here, so callers pass the name without an extension.
    this.warFileName = warName+".war";
  }

  /**
   * List jar contents.
   */
  public void listJar(String jarPath) throws Exception {
    JarInputStream jarStream = null;
    try {
      jarStream = new JarInputStream(new FileInputStream(new File(jarPath)));

      // repeat through jar
      JarEntry entry = jarStream.getNextJarEntry();
      while (entry != null) {
        StringBuffer msgBuffer = new StringBuffer(entry.getName());

        // get next jar entry
        entry = jarStream.getNextJarEntry();
      }

    } finally {
      if (jarStream != null) {
        jarStream.close();
      }
    }
  }

  /**
   * Copy resource.
   */
  public void copyResource(String resourceName, File file) throws Exception {
    InputStream inputStream = getClass().getResourceAsStream(resourceName);
    copyStream(inputStream, file);
  }

  /**
   * Copy file to destination.
   */
  public void copyFile(String sourcePath, File file) throws Exception {
    InputStream inputStream = new FileInputStream(sourcePath);
    copyStream(inputStream, file);
  }

  private void copyStream(InputStream input, File file) throws Exception {
    OutputStream output = null;

    try {
      output = new FileOutputStream(file);
      byte buffer[] = new byte[4096];

      // read from stream
      int offset = 0;
      int length = 0;
      // read(byte[]) blocks until at least one byte arrives, so the loop ends only at end of
      // stream (-1).
      while ((length = input.read(buffer)) > 0) {

        // write to output stream
        output.write(buffer, offset, length);          
      }

    } finally {
      if (output != null) {
        output.close();
      }
      // The input is closed here as well, so callers hand over ownership of the stream. It is
      // closed even if opening the output file throws.
      input.close();
    }
  }

  /**
   * Deploy.
   */
  public void deploy(String sourceDir) throws Exception {
    File source = new File(sourceDir);
    // initialize must run first to set both fields. For example "/out" and "rma" give
    // "/out/rma.war".
    File warFile = new File(targetDirectory+FILE_SEPARATOR+warFileName);
    JarOutputStream output = null;

    try {
      output = new JarOutputStream(new FileOutputStream(warFile));
      add(source, output);

    } finally {
      if (output != null) {
        output.close();
      }
    }
  }

  /**
   * Add jar.
   */
  public void add(File source, JarOutputStream output) throws Exception {

    if (source.isDirectory()) {
      addDirectory(source, output);

    } else {
      addFile(source, output);
    }
  }

  /**
   * Add directory to jar archive.
   */
  void addDirectory(File source, JarOutputStream output) throws Exception {

    // make a JarEntry for the directory
    String name = entryName(source);

    // An empty name writes no directory entry, and only the contents are added.
    if (name.length() != 0) {
      // Jar readers recognise a directory entry only by its trailing '/'.
      if (!name.endsWith("/")) {
        name += "/";
      }
      JarEntry jarEntry = new JarEntry(name);
      jarEntry.setTime(source.lastModified());

      // write the JarEntry and then close as there is no content for this
      // entry      
      output.putNextEntry(jarEntry);
      output.closeEntry();
    }

    // add directory contents recursively
    File[] fileList = source.listFiles();

    // The directory's own entry is written before its children, so parent entries always come
    // before their contents in the archive.
    for (int i = 0; i < fileList.length; i++) {

      // if this is a directory, repeat 
      File nextDir = fileList[i];
      add(nextDir, output);
    }
  }

  /**
   * Add jar file.
   */
  void addFile(File source, JarOutputStream output) throws Exception {
    BufferedInputStream input = null;

    // create a JarEntry for this file, note that all packages and directories
    // must already exist, as a depth first copy was made
    String name = entryName(source);
    JarEntry jarEntry = new JarEntry(name);
    jarEntry.setTime(source.lastModified());

    // write the JarEntry
    output.putNextEntry(jarEntry);

    try {

      // transfer from file to jar
      input = new BufferedInputStream(new FileInputStream(source));
      byte[] buffer = new byte[1024];
      while (true) {
        int count = input.read(buffer);
        if (count == -1) {
          break;
        }
        output.write(buffer, 0, count);
      }
      output.closeEntry();

    } finally {
      if (input != null) {
        input.close();
      }
    }
  }

  /**
   * Return path from "WEB-INF".
   */
  private String entryName(File file) {
    String token = "WEB-INF";

    // replace separator to '/'
    String name = file.getPath().replace("\\", "/");
    // The entry name is the path from the first "WEB-INF" onward, with backslashes turned into
    // '/', as jar names require. For example "C:\out\tmp\WEB-INF\lib\a.jar" becomes
    // "WEB-INF/lib/a.jar". A path without "WEB-INF" keeps its full path.
    int index = name.indexOf(token);
    if (index >= 0) {
      name = name.substring(index);
    }
    return (name);
  }

  /**
   * Initialize directory.
   */
  public void initializeDir(File dir) {
    // An existing directory is emptied but kept. A missing one is created together with any
    // missing parents.
    if (dir.exists()) {
      File[] fileList = dir.listFiles();
      for (int i = 0; i < fileList.length; i++) {
        if (fileList[i].isDirectory()) {
          deleteDirectory(fileList[i]);
        } else {
          fileList[i].delete();
        }
      }

    } else {       
      dir.mkdirs();
    }
  }

  /**
   * delete directory.
   */
  public void deleteDirectory(File dir) {
    File[] fileList = dir.listFiles();

    // delete recursively
    for (int i = 0; i < fileList.length; i++) {
      if (fileList[i].isDirectory()) {
        deleteDirectory(fileList[i]);
      } else {
        fileList[i].delete();
      }
    }
    // File.delete removes a directory only once it is empty, so its contents are deleted first.
    dir.delete();
  }
}
