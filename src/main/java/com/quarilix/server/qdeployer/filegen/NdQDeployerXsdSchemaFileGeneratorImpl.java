package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Deployment generator for web service schemas.
 *  
 */
public class NdQDeployerXsdSchemaFileGeneratorImpl extends QDeployerSchemaFileGenerator {

	private Vector visitedSchemas;

	@Override
	public void generate(NdWsdlDefinitionModel wsdlModel, String destinationDir) throws NdServerException {
		// Reset on each run, so every schema key is written at most once per run. Shared
		// references and cycles are written only once.
		visitedSchemas = new Vector();
		Vector errors = new Vector();

		// First generate any schemas from the model
		String keys[] = wsdlModel.getSchemaKeys();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				String schemaFileName = wsdlModel.getSchemaName(keys[i]);
				wsdlModel.getSchemaContent(keys[i]);
				SchemaReference ref = new SchemaReference(keys[i], schemaFileName);
				processSchemaRecursive(wsdlModel, destinationDir, ref, errors);
			}
			// Errors from all keyed schemas are collected first and then reported together, one
			// message per line. The file-name schemas below are written only when there were no
			// errors.
			if (errors.size() != 0) {
				String concat = "";
				for (int i = 0; i < errors.size(); i++) {
					Exception ex = (Exception) (errors.elementAt(i));
					if (i != 0)
						concat += "\n";
					concat += ex.getMessage();
				}
				throw new NdInvalidWebServiceSchemaException(concat);
			}
		}
		// Second generate any schemas from the file names.
		String names[] = wsdlModel.getSchemaNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String fileName = stripPathPrefix(names[i]);
				String data = wsdlModel.getSchemaContent(names[i]);
				writeSchemaFile(data, destinationDir, fileName);
			}
		}
	}

	public void processSchemaRecursive(NdWsdlDefinitionModel wsdlProperties, String destinationDir, SchemaReference ref, Vector errors) throws NdServerException {

		String key = ref.schemaKey;

		// See if this file was already visited.
		if (alreadyVisited(key)) {
			return;
		}

		NdQDeployerXsdSchemaFilter filter = new NdQDeployerXsdSchemaFilter(wsdlProperties, key);
		String schemaIn;
		try {
			schemaIn = filter.getFilteredSchemaText();
		}
		catch (NdInvalidWebServiceSchemaException ex) {
			errors.add(ex);
			return;
		}

		// DMP transform.
		boolean runningInDmp = NdSystemProperties.getSystemProperty("DMP_ENV") != null;
		boolean disableSchemaFilterExtra = NdSystemProperties.getBooleanSystemProperty("ND_DISABLE_DMP_SCHEMA_FILTER");
		// The extra transform runs only when DMP_ENV is set and ND_DISABLE_DMP_SCHEMA_FILTER is
		// not true.
		if (runningInDmp && !disableSchemaFilterExtra) {
			try {
				schemaIn = new NdQDeployerXsdSchemaFilterExtra().transformSchema(schemaIn);
			}
			catch (Exception ex) {
				throw new NdServerException(ex);
			}
		}

		// Write out this file.
		writeSchemaFile(schemaIn, destinationDir, ref.schemaFileName);

		// Now handle the schemas referenced by the one just written
		Hashtable table = filter.getResolvedSchemas();

		if (table.isEmpty()) {
			return;
		}
		Enumeration keys = table.keys();
		// Referenced schemas are written depth-first. The visited check above ends the recursion
		// on cycles.
		while (keys.hasMoreElements()) {
			String externalName = (String) (keys.nextElement());
			String filename = (String) table.get(externalName);
			ref = new SchemaReference(externalName, filename);
			processSchemaRecursive(wsdlProperties, destinationDir, ref, errors);
		}

	}

	/**
	 * alreadyVisited returns whether or not this key has been visited
	 * 
	 * @param key
	 * @return boolean
	 */
	boolean alreadyVisited(String key) {

		// Querying has a side effect: the first call for a key records it and returns false, and
		// later calls return true.
		if (!visitedSchemas.contains(key)) {
			visitedSchemas.addElement(key);
			return false;
		}
		return true;
	}

	public void writeSchemaFile(String data, String dir, String schemaFileName) throws NdServerException {
		try {
			File directory = new File(dir);
			File file = new File(directory, schemaFileName);
			String name = file.getCanonicalPath();
			// Missing parent directories are created. An existing file with the same name is
			// overwritten.
			if (!directory.exists()) {
				if (!directory.mkdirs()) {
					throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", name));
				}
			}
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(name)));
			pw.write(data);
			pw.close();
		}
		catch (IOException e) {
			throw new NdServerException(e);
		}
	}
	
	String stripPathPrefix(String fileNameWithPath) {
		// A forward slash takes precedence. For example, "a\b/c.xsd" gives "c.xsd", and
		// "dir\x.xsd" gives "x.xsd".
		int slash = fileNameWithPath.lastIndexOf("/");
		if (slash < 0)
			slash = fileNameWithPath.lastIndexOf("\\");
		if (slash >= 0) {
			return fileNameWithPath.substring(slash + 1);
		}
		else {
			return fileNameWithPath;
		}
	}

	private class SchemaReference {
		String schemaKey;

		String schemaFileName;

		SchemaReference(String key) {
			this(key, null);
		}

		SchemaReference(String key, String fileName) {
			schemaKey = key;
			// Only the bare file name is kept, so schemas are always written directly into the
			// destination directory.
			schemaFileName = stripPathPrefix(fileName);
		}
	}

}
