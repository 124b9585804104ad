package com.quarilix.server.qdeployer;

import com.quarilix.util.NdSystemProperties;

/**
 * This object contains the definition details for generating deployment code, including the
 * directory, package, and prefix for the generated code.
 */
public class NdDeploymentCodeDefDetails implements NdDeploymentCodeDetails {
    private String virtualDirectory;
    private String directory;
    private String packageName;
    private String prefix;
    private String serverSuperClass;
    private String clientType;
    private String httpLocation;

    /**
     * Creates a new instance of this class.
     */
    public NdDeploymentCodeDefDetails() {
        this(null, null, null);
    }

    /**
     * Creates a new instance of this class. The directory is specified here
     * as an argument.
     *
     * @param directory The directory into which deployment code is placed.
     */
    public NdDeploymentCodeDefDetails(String directory) {
        this(directory, null, null);
    }

    /**
     * Creates a new instance of this class. The directory and package are specified here
     * as arguments.
     *
     * @param directory The directory into which deployment code is placed.
     * @param packageName  The package into which deployment code is placed.
     */
    public NdDeploymentCodeDefDetails(String directory, String packageName) {
        this(directory, packageName, null);
    }

    /**
     * Creates a new instance of this class. The directory, package, and prefix are specified here
     * as arguments. A null directory defaults to the current working directory.
     *
     * @param directory The directory into which deployment code is placed.
     * @param pkg       The package into which deployment code is placed.
     * @param prefix    The prefix used for the deployment code.
     */
    public NdDeploymentCodeDefDetails(String directory, String pkg, String prefix) {
        if (directory == null) {
            directory = NdSystemProperties.getSystemProperty("user.dir");
        }

        setDirectory(directory);
        setPackage(pkg);
        setPrefix(prefix);
    }

    /**
     * Retrieves the httpd document virtual directory for the deployment
     * @return The http virtual location for the deployment
     */
    @Override
    public String getHttpLocation() {
        return this.httpLocation;
    }

    /**
     * Sets the httpd document virtual directory.
     * @param httpLoc The http virtual directory for the deployment.
     */
    @Override
    public void setHttpLocation(String httpLoc) {
        this.httpLocation = httpLoc;
    }

    /**
     * Returns the location where the deployment code is generated or will be generated.
     *
     * @return The location where the deployment code is generated or will be generated.
     */
    @Override
    public String getDirectory() {
        return directory;
    }

    /**
     * Specifies the location where the deployment code is generated/will be generated.
     *
     * @param dir The location where the deployment code is generated or will be generated.
     */
    @Override
    public void setDirectory(String dir) {
        this.directory = dir;
    }

    /**
     * Returns the virtual location where the deployment code is generated or will be generated.
     *
     * @return The virtual location where the deployment code is generated or will be generated.
     */
    @Override
    public String getVirtualDirectory() {
        return virtualDirectory;
    }

    /**
     * Specifies the virtual location where the deployment code is generated/will be generated.
     *
     * @param dir The virtual location where the deployment code is generated or will be generated.
     */
    @Override
    public void setVirtualDirectory(String dir) {
        this.virtualDirectory = dir;
    }


    /**
     * Returns the package of the generated code.
     *
     * @return The package of the generated code.
     */
    @Override
    public String getPackage() {
        return packageName;
    }

    /**
     * Specifies the package to which the deployment code will belong once generated.
     *
     * @param pkg The package to which the deployment code will belong once generated.
     */
    @Override
    public void setPackage(String pkg) {
        this.packageName = pkg;
    }

    /**
     * Returns the prefix used during the deployment generation.
     *
     * @return The prefix used during the deployment generation.
     */
    @Override
    public String getPrefix() {
        return prefix;
    }

    /**
     * Specifies the prefix used for deployment generation.
     *
     * @param prefix The prefix used during deployment generation.
     */
    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns the path for the package where the deployment code will be generated.
     *
     * @return The path for the package where the deployment code will be generated.
     */
    @Override
    public String getPackagePath() {
        String packagePath = "";

        if (getPackage() != null)
            packagePath = getPackage().replace('.', NdDeploymentCodeDetails.FILE_SEP_CHAR);

        return packagePath;
    }

    /**
     * Returns the path where the code will be generated and/or is located.
     *
     * @return The path where the code will be generated and/or is located.
     */
    @Override
    public String getCodePath() {
        String path = "";
        String dir = getDirectory();

        if (getPackagePath().length() > 0) {
            if (!dir.endsWith(NdDeploymentCodeDetails.FILE_SEP)) {
                path = dir + NdDeploymentCodeDetails.FILE_SEP + getPackagePath();
            } else {
                path = dir + getPackagePath();
            }
        } else {
            path = dir;
        }

        return path;
    }

    /**
     * Returns the class name of the deployment class's server super class.
     *
     * @return The class name of the deployment class's server super class.
     */
    @Override
    public String getServerSuperClass() {
        return serverSuperClass;
    }

    /**
     * Specifies the name of the server super class after deployment generation.
     *
     * @param superClass The name of the server super class after deployment generation.
     */
    @Override
    public void setServerSuperClass(String superClass) {
        this.serverSuperClass = superClass;
    }

    /**
     * Returns the location of the deployment given the deployment's server class name.
     *
     * @return The location of the deployment given the deployment's server class name.
     */
    @Override
    public String getDirFromServerClass() {
        String serverClass = getServerSuperClass();
        String dir = "";
        if (serverClass.equals("com.quarilix.server.deploy.NdStatelessServer")) {
            dir = "stateless";
        } else if (serverClass.equals("com.quarilix.server.deploy.NdAsynchronousStatefulServer")) {
            dir = "asyncstateful";
        } else if (serverClass.equals("com.quarilix.server.deploy.NdSynchronousStatefulServer")) {
            dir = "syncstateful";
        }
        return dir;
    }

    /**
     * Returns the client type for the deployment code.
     *
     * @return The client type for the deployment code.
     */
    @Override
    public String getClientType() {
        return clientType;
    }

    /**
     * Sets the client type for the deployment code.
     *
     * @param type The client type for the deployment code.
     */
    @Override
    public void setClientType(String type) {
        this.clientType = type;
    }

    /**
     * Returns whether rules are generated for eclipse projects; always false here.
     *
     * @return false.
     */
    @Override
    public boolean isEclipseProject() {
        return false;
    }

    /**
     * Returns the source directory, only used for eclipse projects; empty here.
     *
     * @return An empty string.
     */
    @Override
    public String getSrcDirectory() {
        return "";
    }

    /**
     * Returns the output directory, only used for eclipse projects; empty here.
     *
     * @return An empty string.
     */
    @Override
    public String getBuildOutputDirectory() {
        return "";
    }
}
