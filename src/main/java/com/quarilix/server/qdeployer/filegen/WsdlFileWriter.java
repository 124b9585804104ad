/*
 * Writes the WSDL text held by a definition model to a file, first creating missing parent
 * directories, and reports directory or write failures as NdServerException.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class WsdlFileWriter {

    public WsdlFileWriter() {
    }
    
    public void writeWsdl(NdWsdlDefinitionModel wsdlDefinition, String wsdlFile) throws NdServerException {
        
        try {
            // Taking the absolute path first means a bare file name still yields a parent
            // directory, the working directory, instead of null.
            File wsdlFileDir = new File(wsdlFile).getAbsoluteFile().getParentFile();
            boolean success = true;
            if (!wsdlFileDir.exists()) {
                success = wsdlFileDir.mkdirs();
            }
            
            if(!success) {
                throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", wsdlFile));
            }

            String wsdlContent = wsdlDefinition.getWSDLContent();
        
            // FileWriter truncates an existing file and uses the platform default encoding.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(wsdlFile)));
            
            out.write(wsdlContent);
            
            out.close();
            // PrintWriter swallows IOExceptions, so checkError after close is the only way a
            // failed write or flush shows up here.
            if (out.checkError()) {
                throw new NdServerException(NdStrings.formatOne("ErrorCreatingFile", wsdlFile));
            }
        } catch (IOException e) {
            throw new NdServerException(e);
        }
    }
}
