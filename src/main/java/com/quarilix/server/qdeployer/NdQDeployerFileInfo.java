/*
 * Records, for one template, the output file or files it produces, together with flags for
 * selection, multi-step generation, whether the file was generated or already existed, and whether
 * it is hidden from display. The file list is an array whose entry zero serves as the main file
 * name, and an optional Hashtable holds further records for intermediate files. Constructors
 * taking one name wrap it in a one-element array. Constructors that omit the template name,
 * selected or multi-step argument default them to null, true and false. getDisplayName shortens
 * the stored path using the target directory or, failing that, the sub-path.
 */
package com.quarilix.server.qdeployer;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Describes the files associated with a template file name.
 */
public class NdQDeployerFileInfo implements NdDeploymentFileInfo {
    private String[]  fileList;
    private String    templateName;
    private boolean   multiStep;
    private Hashtable intermediateFiles;
    private boolean   generated;
    private boolean   selected;
    private boolean   existingFile;
    private boolean   displaySuppressed = false;
    private String    targetDir;
    private String    subPath;

    public NdQDeployerFileInfo(NdQDeployerFileInfo inInfo) {
        // The copy shares the file list array with the source, so setFileName or
        // setFileList(String, int) on either object changes both.
        fileList = inInfo.getFileList();
        templateName = inInfo.getTemplateName();
        multiStep = inInfo.isMultiStep();

        Hashtable     interFiles = inInfo.getIntermediateFiles();

        if (interFiles != null) {
            intermediateFiles = new Hashtable();
            Enumeration   enumer = interFiles.keys();

            while (enumer.hasMoreElements()) {
                Object   key = enumer.nextElement();
                // Every value must be an NdQDeployerFileInfo, or the cast throws
                // ClassCastException. Each nested record is copied through this same constructor,
                // so deeper levels are copied too, while the keys are shared.
                NdQDeployerFileInfo   info = (NdQDeployerFileInfo) interFiles.get(key);
                intermediateFiles.put(key, new NdQDeployerFileInfo(info));
            }
        } else {
           intermediateFiles = null;
        }
        generated = inInfo.isGenerated();
        selected = inInfo.isSelected();
        existingFile = inInfo.isExistingFile();
        displaySuppressed = inInfo.isDisplaySuppressed();
        targetDir = inInfo.getTargetDir();
        subPath = inInfo.getSubPath();
    }

    /**
     * Leaves generated, existingFile and displaySuppressed false and targetDir, subPath and
     * intermediateFiles null; only the copy constructor or the setters change them.
     */
    public NdQDeployerFileInfo(String   inFileName,
                               String   inTemplateName,
                               boolean  inSelected,
                               boolean  inMultiStep) {
        String[]  list = new String[1];
        list[0] = inFileName;
        setFileList(list);
        setTemplateName(inTemplateName);
        setSelected(inSelected);
        setMultiStep(inMultiStep);
    }

    public NdQDeployerFileInfo(String   inFileName,
                               boolean  inSelected,
                               boolean  inMultiStep) {
        this(inFileName, null, inSelected, inMultiStep);
    }

    public NdQDeployerFileInfo(String   inFileName,
                               boolean  inSelected) {
        this(inFileName, null, inSelected, false);
    }

    public NdQDeployerFileInfo(String   inFileName) {
        this(inFileName, null, true, false);
    }

    public NdQDeployerFileInfo(String[]  inFileList,
                               String    inTemplateName,
                               boolean   inSelected,
                               boolean   inMultiStep) {
        setFileList(inFileList);
        setTemplateName(inTemplateName);
        setSelected(inSelected);
        setMultiStep(inMultiStep);
    }

    public NdQDeployerFileInfo(String[]  inFileList,
                               boolean   inSelected,
                               boolean   inMultiStep) {
        this(inFileList, null, inSelected, inMultiStep);
    }

    public NdQDeployerFileInfo(String[]  inFileList,
                               boolean   inSelected) {
        this(inFileList, null, inSelected, false);
    }

    public NdQDeployerFileInfo(String[]  inFileList) {
        this(inFileList, null, true, false);
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String  inString) {
        targetDir = inString;
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String  inString) {
        subPath = inString;
    }
    
    public String getDisplayName() {
        String       file;

        // Default to the plain file name
        file = (new File(getFileName())).getName();

        try {
            String   dir = getTargetDir();
            if (dir != null) {
                // Both paths are made canonical, then the directory prefix plus one separator
                // character is cut off: target /out and file /out/src/A.java give src/A.java. The
                // file must lie under the target directory for the cut to land correctly. If
                // canonicalising or the substring throws, the catch returns the full stored file
                // name, since file was reassigned here.
                file = getFileName();
                // Path relative to the target directory
                file = (new File(file)).getCanonicalPath().
                        substring((new File(dir)).getCanonicalPath().length() + 1);
            } else {
                // Without a target directory, a set sub-path is prefixed to the plain file name.
                // Sub-path web and file /tmp/x/Index.html give web/Index.html where the separator
                // is a slash.
                dir = getSubPath();
                if (dir != null) {
                    file = dir + File.separator + file;
                }
            }
        } catch (Exception e) {}

        return file;
    }

    public String getFileName() {
        // The main file name is entry zero. A null list throws NullPointerException and an empty
        // one throws ArrayIndexOutOfBoundsException.
        return getFileList(0);
    }

    public void setFileName(String  inString) {
        setFileList(inString, 0);
    }

    public String[] getFileList() {
        return fileList;
    }

    public void setFileList(String[]  inString) {
        fileList = inString;
    }

    public String getFileList(int  inIndex) {
        return fileList[inIndex];
    }

    /**
     * Writes into the existing array, which copies made by the copy constructor share. The index
     * must already exist.
     */
    public void setFileList(String inString, int  inIndex) {
        fileList[inIndex] = inString;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String inString) {
        templateName = inString;
    }

    public boolean isMultiStep() {
        return multiStep;
    }

    public void setMultiStep(boolean inBoolean) {
        multiStep = inBoolean;
    }

    public Hashtable getIntermediateFiles() {
        return intermediateFiles;
    }

    public void setIntermediateFiles(Hashtable inHashtable) {
        intermediateFiles = inHashtable;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean inBoolean) {
        generated = inBoolean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean inBoolean) {
        selected = inBoolean;
    }

    public boolean isExistingFile() {
        return existingFile;
    }

    public void setExistingFile(boolean inBoolean) {
        existingFile = inBoolean;
    }

    public boolean isDisplaySuppressed() {
        return displaySuppressed;
    }

    public void setDisplaySuppressed(boolean inBoolean) {
        displaySuppressed = inBoolean;
    }
}
