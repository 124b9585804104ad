/*
 * Reads a deployer sub-config out of a file that embeds it as XML inside a marked comment block.
 * load takes the text between a line reading "<!--" plus the tag prefix and the next line
 * containing "-->". It parses that into a dynamic-object model and builds the first object whose
 * class name ends in QDeployerSubConfig through the inherited create. The static getters hand out
 * one shared instance, and load is synchronized on it.
 */
package com.quarilix.server.qdeployer.subconfig;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdConfigLoader;
import com.quarilix.util.NdSystemProperties;

import java.beans.IntrospectionException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdQDeployerSubConfigLoader extends NdConfigLoader implements NdQDeployerSubConfigConstants {
    protected NdQDeployerSubConfigLoader() {
        this(null);
    }
    
    protected NdQDeployerSubConfigLoader(String newTagPrefix) {
        // Registers the search prefix and tag table with the base loader before any create call
        // needs to resolve tags to classes.
        setClassSearchPrefixes(classSearchPrefixes2, tagToClassNameTable2, classNameTableOverride);
        if(newTagPrefix!=null) {
            tagPrefix = newTagPrefix;
        } else {
            tagPrefix = "QDI";
        }
    }

    /**
     * Drops every whitespace character, inner ones included, so "  <!-- QDI " and "<!--QDI"
     * compare equal when matching the start marker.
     */
    private String removeWhitespace(String inString) {
        StringBuffer outString;
        char[] inChar;
        int i;
        
        outString = new StringBuffer("");
        
        inChar = inString.toCharArray();
        for(i=0; i<inChar.length; i++) {
            if(!Character.isWhitespace(inChar[i])) {
                outString.append(inChar[i]);
            }
        }
        
        return(outString.toString());
    }
                
    // Collects the lines between the "<!--" + tagPrefix line and the next "-->" line
    private StringBuffer readConfigBlock(String fileFullPathName) throws IOException {
        StringBuffer configString;
        
        FileInputStream fileInputStream=null;
        InputStreamReader inputReader=null;
        BufferedReader bufferInputReader = null;
        String nextLine;
        String lineSeperator;
        boolean firstAt = false;
        
        fileInputStream = null;
        inputReader = null;
        
        configString = new StringBuffer("");
        try {
            fileInputStream = new FileInputStream(fileFullPathName);
            
            inputReader = new InputStreamReader(fileInputStream, "UTF8");
            bufferInputReader = new BufferedReader(inputReader);
            nextLine = null;
            firstAt = false;
            lineSeperator = NdSystemProperties.getLineSeparator();
            while ((nextLine = bufferInputReader.readLine())!=null) {
                // The marker test runs before the firstAt branch, so a repeated marker line inside
                // a block is skipped rather than copied.
                if(removeWhitespace(nextLine).equals("<!--"+tagPrefix)) {
                    firstAt = true;
                } else if(firstAt) {
                    // Any line containing "-->" ends the block, even with other text on it; that
                    // line is not copied, and only the first block in the file is read.
                    if(nextLine.indexOf("-->")!=-1) {
                        break;
                    } else {
                        // Lines are rejoined with the platform separator, whatever endings the
                        // file had.
                        configString.append(nextLine+lineSeperator);
                    }
                }
            }
        } finally {
            if(fileInputStream!=null) {
                fileInputStream.close();
            }
            if(inputReader!=null) {
                inputReader.close();
            }
        }
        
        // Empty when the marker is absent; if the marker appears but no closing line follows,
        // every later line is collected.
        return(configString);
    }

    private NdQDeployerSubConfig createConfigFromModel(NdDynObjModel dynObjModel) throws NdServerException {
        NdQDeployerSubConfig centralServerConfig=null;
        NdDynObjObject[] configArray;
        
        try {
            configArray = dynObjModel.getDynObjObjects();
            for(int i=0; i<configArray.length; i++) {            
                // A suffix test, so names such as JavaQDeployerSubConfig match too; the first
                // match wins, and null is returned when none match.
                if(configArray[i].getDynObjClass().getName().endsWith("QDeployerSubConfig")) {
                    centralServerConfig = (NdQDeployerSubConfig)create(configArray[i]);
                    break;
                }
            }
        } catch(InvocationTargetException e) {
            throw new NdServerException(e);
        } catch(IllegalAccessException e) {
            throw new NdServerException(e);
        } catch(InstantiationException e) {
            throw new NdServerException(e);
        } catch(IntrospectionException e) {
            throw new NdServerException(e);
        } catch(ClassNotFoundException e) {
            throw new NdServerException(e);
        }
        
        return(centralServerConfig);
    }
    
    /**
     * Returns null rather than throwing when the file has no marked block or the model holds no
     * matching object; I/O, XML and runtime failures all become NdServerException.
     */
    public synchronized NdQDeployerSubConfig load(String configFileName) throws NdServerException {
        NdQDeployerSubConfig centralServerConfig;
        StringBuffer configString;
        NdDynObjModelXMLFactory factory;
        NdDynObjModel dynObjModel;
    
        centralServerConfig = null;

        try {
            configString = readConfigBlock(configFileName);
        
            if(configString.length()>0) {
                factory = NdDynObjModelXMLFactory.getDefaultFactory();
                dynObjModel = factory.newDynObjectModelFromXML(configString);
                centralServerConfig = createConfigFromModel(dynObjModel);
            }
        } catch(NdDynObjModelXMLException e) {
            throw new NdServerException(e);
        } catch(IOException e) {
            throw new NdServerException(e);
        } catch(RuntimeException e) {
            throw new NdServerException(e);
        }

        return centralServerConfig;
    }
    
    public static NdQDeployerSubConfigLoader getDefaultQDeployerSubConfigLoader(String newTagPrefix) {
        NdQDeployerSubConfigLoader loader;
        synchronized(NdQDeployerSubConfigLoader.class) {
            // Lazy singleton guarded by the class lock: the tag prefix is used only by the call
            // that creates the instance, and every later argument is ignored.
            if(defaultInstance==null) {
                defaultInstance = new NdQDeployerSubConfigLoader(newTagPrefix);
            }
            loader = defaultInstance;
        }
        
        return loader;
    }

    public static NdQDeployerSubConfigLoader getDefaultQDeployerSubConfigLoader() {
        return(getDefaultQDeployerSubConfigLoader(null));
    }

    private String tagPrefix;
    
    private static final String classSearchPrefixes2[] =
        { "com.quarilix.server.qdeployer.subconfig.Nd" };
    
    /**
     * Pairs each class name with its XML tag; passed with the search prefix to the base loader in
     * the constructor.
     */
    private static final Hashtable tagToClassNameTable2 = NdDynObjConfigLoader.createTagToClassNameTable(
        new String[][] {
            {"com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig", "QDeployerSubConfig"},
            {"com.quarilix.server.qdeployer.subconfig.NdDynamicConfig", "DynamicConfig"},
            {"com.quarilix.server.qdeployer.subconfig.NdJavaQDeployerSubConfig", "JavaQDeployerSubConfig"}});
    
    private static final Hashtable classNameTableOverride =
        null;

    private static NdQDeployerSubConfigLoader defaultInstance=null;
}
