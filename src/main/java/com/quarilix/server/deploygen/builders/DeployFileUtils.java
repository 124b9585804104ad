/*
 * Builds deployment output on disk: it copies classpath resources, local files or files fetched
 * from a URL into output files, rewrites text files by literal substitution, writes Properties
 * files, empties or deletes directory trees, and packs a build folder into a jar. The copy methods
 * all funnel through copyStream. Jar creation recurses through addToJar, which dispatches to the
 * directory or file writer. The only state is basePath, against which every jar entry name is
 * computed, so entry names depend on the root the instance was built with.
 */
package com.quarilix.server.deploygen.builders;

import com.quarilix.util.NdIOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DeployFileUtils {

	/**
	 * Root path that entryName makes jar entry names relative to; fixed at construction.
	 */
	private final String basePath;
	
	public DeployFileUtils(String relativeTo) {
		super();
		basePath = relativeTo;
	}

	public File createJar(String buildFolder, String jarFolder, String jarFileName) throws IOException {
		File buildFolderFile = new File(buildFolder);
		File jarFileJar = new File(jarFolder + File.separator + jarFileName);
		// Parent folders are created first so the FileOutputStream below does not fail on a
		// missing directory; a false result from mkdirs is ignored.
		jarFileJar.getParentFile().mkdirs();
		OutputStream jarStream = new FileOutputStream(jarFileJar);
		JarOutputStream jar = null;
		try {
			jar = new JarOutputStream(jarStream);
			addToJar(buildFolderFile, jar);
		} finally {
			// Closing the JarOutputStream also finishes the archive and closes jarStream
			// underneath it.
			if (jar != null)
				jar.close();
		}
		return jarFileJar;
	}
	
	/**
	 * Resolves resourceName with Class.getResourceAsStream, so a leading "/" searches from the
	 * classpath root and any other name from clazz's package.
	 */
	public void copyResource(Class clazz, String resourceName, File outputFile) throws IOException {
		InputStream stream = clazz.getResourceAsStream(resourceName);
		if (stream != null) {
			try {
				copyStream(stream, outputFile);
			} finally {
				stream.close();
			}
		} else {
			throw new IOException(NdStrings.formatOne("CouldNotLocateResource", resourceName));
		}
	}
	
	/**
	 * A local file at resourceName wins; otherwise only its final name segment is appended to
	 * wsdlUrl, so "gen/x.wsdl" with wsdlUrl "base" requests "base/x.wsdl".
	 */
	public void copyFileOrUrl(String wsdlUrl, String resourceName, File outputFile) throws IOException {
		File resourceFile = new File(resourceName);
		InputStream stream = null;
		try {
			if (resourceFile.exists()) {
				stream = new FileInputStream(resourceName);
				copyStream(stream, outputFile);
			} else {
				String fullUrlName = wsdlUrl + "/" +  resourceFile.getName();
				URL url = new URL(fullUrlName);
				stream = url.openStream();
				copyStream(stream, outputFile);
			}
		} finally {
			if (stream != null)
				stream.close();
		}
	}
	public void copyFile(String resourceName, File outputFile) throws IOException {
		File resourceFile = new File(resourceName);
		InputStream stream = null;
		if (resourceFile.exists()) {
			try {
				stream = new FileInputStream(resourceName);
				copyStream(stream, outputFile);
			} finally {
				if (stream != null)
					stream.close();
			}
		} else {
			// Unlike copyFileOrUrl there is no remote fallback: a missing file throws
			// FileNotFoundException with a localized message.
			throw new FileNotFoundException(NdStrings.formatOne("CouldNotLocateFile", resourceName));
		}
	}
	// Replaces every occurrence of each map key with its value in all lines of the file
	public void replaceInFile( String fileName, Map<String, String> changesMap) {
	    try {
	    	Path filePath = Paths.get(fileName);
	    	// Files.lines decodes as UTF-8 and keeps the file open until this try block ends,
	    	// including during the write below.
	    	try (Stream<String> lines = Files.lines(filePath)) {
	    		List<String> replaced = lines.collect(Collectors.toList());
	    		// Entries apply in the map's iteration order and each sees the previous result, so
	    		// an insertion-ordered map holding "a"→"b" then "b"→"c" turns the line "a" into
	    		// "c".
	    		for (Map.Entry<String, String> entry : changesMap.entrySet()) {
		    		// String.replace is literal, not a regex, and replaces every occurrence in the
		    		// line.
		    		replaced.replaceAll(s -> s.replace(entry.getKey(), entry.getValue()));
		    	}
	    		// An empty file is left untouched; otherwise Files.write rewrites it in UTF-8 with
	    		// each line ended by the platform line separator.
	    		if (replaced != null && replaced.isEmpty() == false)
	    			Files.write(filePath, replaced);
	    	} catch (Exception e) {
	    		// ignore - file not found
	    	}
	    }	
       catch (Exception e) {
    	// ignore - invalid path
       }
	}
	/**
	 * Creates or truncates outputFile and copies in 4096-byte chunks; the caller keeps ownership
	 * of the input stream and closes it.
	 */
	private void copyStream(InputStream stream, File outputFile) throws IOException {
		OutputStream output = null;
		try {
			output = new FileOutputStream(outputFile);
			byte[] buf = new byte[4096];
			int n;
			while((n = stream.read(buf)) > 0) {
				output.write(buf, 0, n);
			}
		} finally {
			if (output != null)
				output.close();
		}
	}
	
	void addToJar(File source, JarOutputStream jarOut) throws IOException {
		if (source.isDirectory())
			addDirectoryToJar(source, jarOut);
		else
			addFileToJar(source, jarOut);
	}

	void addDirectoryToJar(File directory, JarOutputStream jarOut) throws IOException {
		String path = entryName(directory);
		// An empty relative name gets no folder entry, but the directory's children are still
		// added.
		if (path.isEmpty() == false) {
	        // Jar folder entries are marked by a trailing "/".
	        if (!path.endsWith("/"))
	            path = path + "/";
	        JarEntry entry = new JarEntry(path);
	        entry.setTime(directory.lastModified());
	        jarOut.putNextEntry(entry);
	        jarOut.closeEntry();
		}
		// listFiles gives no guaranteed order, so entry order in the jar can differ between file
		// systems.
		for (File nested : directory.listFiles()) {
			addToJar(nested, jarOut);
		}
	}

	void addFileToJar(File file, JarOutputStream jarOut) throws IOException {
        BufferedInputStream in = null;
        String path = entryName(file);
        JarEntry entry = new JarEntry(path);
        entry.setTime(file.lastModified());
        // putNextEntry comes before the data and closeEntry only after the whole file is copied,
        // so the entry holds the complete contents.
        jarOut.putNextEntry(entry);
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] bytes = new byte[1024];
            while(true) {
                int count = in.read(bytes);
                if (count == -1) {
                    break;
                }
                jarOut.write(bytes, 0, count);
            }
            jarOut.closeEntry();
        } finally {
        	if (in != null)
        		in.close();
        }
	}
	  
	private String entryName(File file) {
		// Backslashes become "/" because jar entry names use forward slashes whatever the platform
		// separator.
		return NdIOUtil.getRelativePath(basePath, file.getPath()).replace("\\", "/");
	}

	/**
	 * Empties myDir but keeps it, handing nested folders to deleteRecursively; a missing directory
	 * is created instead.
	 */
	public void clearDirectory(File myDir) {		
		if (myDir.exists()) {
			File[] files = myDir.listFiles();
			for (int i=0; i < files.length; i++) {
				if (files[i].isDirectory()) {					
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		} else {
			myDir.mkdirs();
		}
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory; failed deletes are not
	 * reported.
	 */
	public void deleteRecursively(File myDir) {
		File[] files = myDir.listFiles();
		for (int i=0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteRecursively(files[i]);
			} else {
				files[i].delete();
			}
		}
		myDir.delete();
	}
	
	public void storeProperties(Properties props, File propFile) throws IOException
	{
		OutputStream stream = new FileOutputStream(propFile);
		try {
			// Even with a "" comment, store writes a comment line before the timestamp line and
			// the key=value pairs, escaped as ISO 8859-1.
			props.store(stream, "");
		} finally {
			stream.close();
		}
	}
	
}
