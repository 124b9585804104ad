/*
 * Writes the WSDL text held by a definition model to the named file. It creates any missing parent
 * directories first, then writes the whole content in one call. Any failure to create the
 * directories, open the file or write to it becomes an NdServerException.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class NdQDeployerWsdlFileGeneratorImpl {

	public void generate(NdWsdlDefinitionModel source, String outputFileName)
		throws NdServerException {

		try {
			File file = new File(outputFileName);
			File parentDirPath = file.getParentFile();

			// getParentFile returns null for a bare file name, which means the file goes in the
			// working directory and no folder needs creating.
			if (parentDirPath != null && !parentDirPath.exists()) {
				boolean mkdirSuccess = parentDirPath.mkdirs();
				if (!mkdirSuccess) {
					throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", outputFileName));
				}
			}

			String wsdl = source.getWSDLContent();

			PrintWriter pw = new PrintWriter
				(new BufferedWriter(new FileWriter(outputFileName)));

			pw.write(wsdl);

			// PrintWriter never throws IOException, so checkError after close is the only way a
			// failed write or flush shows up.
			pw.close();
			if (pw.checkError()) {
				throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", outputFileName));
			}
		}
		catch (IOException ioe) {

			// This catch covers IOException, as when FileWriter cannot open the path.
			throw new NdServerException(ioe);
		}

	}

}
