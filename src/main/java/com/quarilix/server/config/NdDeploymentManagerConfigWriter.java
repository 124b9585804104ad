package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Turns an NdDeploymentManagerConfig into XML and writes it out through a lazily created shared
 * instance.
 */
public class NdDeploymentManagerConfigWriter extends NdConfigWriter {

	private static NdDeploymentManagerConfigWriter defaultInstance;

	/**
	 * "UTF8" is the Java charset name for UTF-8 encoding.
	 */
	private static final String charsetName = "UTF8";

	/**
	 * Get the default NdDeploymentManagerConfigWriter.
	 */
	public static NdDeploymentManagerConfigWriter getDefaultDeploymentManagerConfigWriter() {
		synchronized (NdDeploymentManagerConfigWriter.class) {
			if (defaultInstance == null) {
				defaultInstance = new NdDeploymentManagerConfigWriter();
			}
			return defaultInstance;
		}
	}

	/**
	 * Save the deploymentManagerConfig to a file.
	 * 
	 * @param fileName
	 * @param config
	 * 
	 * @return
	 * @throws NdDeploymentManagerException
	 */
	public String save(String fileName, NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
		// FileOutputStream creates the file or truncates an existing one. The writer is closed
		// after the content is written so that a failure while flushing is reported; the close in
		// finally only releases the file after an earlier error, and any failure there is ignored.
		BufferedWriter writer = null;
		String content = null;
		try {
			writer = new BufferedWriter(
					new OutputStreamWriter(
					new FileOutputStream(fileName),
					NdDeploymentManagerConfigWriter.charsetName));

			content = this.save(writer, config);
			writer.close();

		} catch (Exception exception) {
			// An NdDeploymentManagerException from the inner save is rethrown as is instead of
			// being wrapped a second time.
			if (exception instanceof NdDeploymentManagerException) {
				throw (NdDeploymentManagerException) exception;
			}
			throw new NdDeploymentManagerException(exception);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception exception) {
				}
			}
		}
		return content;
	}

	/**
	 * Save the deploymentManagerConfig to a writer.
	 * 
	 * @param bufferWriter
	 * @param config
	 * 
	 * @return
	 * @throws NdDeploymentManagerException
	 */
	public String save(Writer bufferWriter, NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
		String result = null;
		try {
			// writeResource clears the config's fallback base path, so saving changes the config
			// passed in.
			NdDynObjObject dynObject = config.writeResource();
			NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
			NdDynObjModel model = new NdDynObjModel();
			model.addDynObjObject(dynObject);
			result = xmlFactory.newXMLDocumentFromDynObjectModel(model, null);
			// The same XML text is returned to the caller. Nothing is flushed or closed here; that
			// is left to the owner of the writer.
			bufferWriter.write(result, 0, result.length());
		} catch (Exception excp) {
			if (excp instanceof NdDeploymentManagerException) {
				throw (NdDeploymentManagerException) excp;
			}
			throw new NdDeploymentManagerException(excp);
		}

		return result;
	}
}
