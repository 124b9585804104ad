/*
 * Adds two plain bean properties, the dllName string and the keepGeneratedFiles flag, to the
 * inherited configuration, and each setter only stores its value for the matching getter.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdMTSQDeployerSubConfig extends NdJavaQDeployerSubConfig {
    private String dllName;
    private boolean keepGeneratedFiles;

    public String getDllName() {
        return dllName;
    }

    public void setDllName(String dllName) {
        this.dllName = dllName;
    }

    public boolean isKeepGeneratedFiles() {
        return keepGeneratedFiles;
    }

    public void setKeepGeneratedFiles(boolean keepGeneratedFiles) {
        this.keepGeneratedFiles = keepGeneratedFiles;
    }
}
