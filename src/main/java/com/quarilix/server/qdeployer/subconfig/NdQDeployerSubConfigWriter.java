/*
 * Turns a deployer sub-config into XML and appends it to a file inside a comment block the loader
 * can find again: two line separators, a line of "<!--" plus the tag prefix, the XML lines, then
 * "-->". save drives the steps. writeResource gives the dynamic object, a one-object model is
 * rendered to XML, and appendBlock writes it. Unlike the loader, each static getter returns a new
 * writer.
 */
package com.quarilix.server.qdeployer.subconfig;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdConfigWriter;
import com.quarilix.util.NdSystemProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class NdQDeployerSubConfigWriter extends NdConfigWriter implements NdQDeployerSubConfigConstants { 
    public NdQDeployerSubConfigWriter() {
        this(null);
    }
    
    public NdQDeployerSubConfigWriter(String newTagPrefix) {
        if(newTagPrefix!=null) {
            tagPrefix = newTagPrefix;
        } else {
            tagPrefix = "QDI";
        }
    }

    private void appendBlock(String fileFullPathName, String block) throws IOException{
        FileOutputStream fileOutputStream=null;
        OutputStreamWriter outputWriter=null;
        String lineSeperator;
        StringTokenizer st;
        String strHead;
        
        try {
            // Opened in append mode, so each save adds another block after existing content, while
            // the loader reads only the first one.
            fileOutputStream = new FileOutputStream(fileFullPathName, true);
            outputWriter = new OutputStreamWriter(fileOutputStream, "UTF8");
            
            // Split the block at the line separators
            lineSeperator = NdSystemProperties.getLineSeparator();
            // StringTokenizer treats each character of the separator as a delimiter and skips
            // empty tokens, so blank lines in the XML are dropped and a two-character separator
            // still splits cleanly.
            st = new StringTokenizer(block, lineSeperator);
            
            // Append new block to the file
            strHead = lineSeperator + lineSeperator + "<!--" + tagPrefix + lineSeperator;
            outputWriter.write(strHead, 0, strHead.length());
            while(st.hasMoreTokens()) {
                String nextToken = st.nextToken()+lineSeperator;
                outputWriter.write(nextToken, 0, nextToken.length());
            }
            // The closing line must stand alone and the XML must not contain "-->", because the
            // loader stops at the first line holding it.
            strHead = "-->" + lineSeperator;
            outputWriter.write(strHead, 0, strHead.length());
        } finally {
            if(outputWriter!=null) {
                outputWriter.close();
            }
            if(fileOutputStream!=null) {
                fileOutputStream.close();
            }
        }
    }

    public static NdQDeployerSubConfigWriter getDefaultQDeployerSubConfigWriter(String newTagPrefix) {
        return(new NdQDeployerSubConfigWriter(newTagPrefix));
    }
 
    public static NdQDeployerSubConfigWriter getDefaultQDeployerSubConfigWriter() {
        return(new NdQDeployerSubConfigWriter(null));
    }

    public String save(String fileFullPathName, NdQDeployerSubConfig centralServerConfig) throws NdServerException {
        NdDynObjObject configObject;
        NdDynObjModelXMLFactory factory;
        NdDynObjModel dynObjModel;
        String result;        
    
        result = null;
    
        // A null config writes nothing and returns null.
        if(centralServerConfig!=null) {
            try {    
                // Build the Xml Document that describes the configuration
                configObject = centralServerConfig.writeResource();
                factory = NdDynObjModelXMLFactory.getDefaultFactory();
                dynObjModel = new NdDynObjModel();
                dynObjModel.addDynObjObject(configObject);
                
                result = factory.newXMLDocumentFromDynObjectModel(dynObjModel, null);
        
                // The XML string is both appended and returned, so callers get the same text the
                // file received.
                appendBlock(fileFullPathName, result);
            } catch(Exception e) {
                if(e instanceof NdServerException) {
                    throw((NdServerException)e);
                } else {
                    throw(new NdServerException(e));
                }
            }
        }
        
        return(result);
    }
    
    private String tagPrefix;
}
