package com.quarilix.server.qdeployer;

import java.util.Hashtable;

/**
 * This interface should be implemented by any object that defines a 
 * deployment file as output by the deployment data generator.
 */

public interface NdDeploymentFileInfo
{
	public String getFileName();

    public String[] getFileList();

    /**
     * Indexed form of getFileList().
     */
    public String getFileList(int index);

	public String getTemplateName();

	public boolean isMultiStep();

	/**
	 * Consulted alongside isMultiStep().
	 */
	public Hashtable getIntermediateFiles();
    
    public boolean isGenerated();

    public boolean isSelected();

    public boolean isExistingFile();

    public boolean isDisplaySuppressed();

    public String getDisplayName();
}
