package com.quarilix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where a product is installed and which version it is, from the settings (system property or
 * environment variable, see {@link NdSystemProperties}):
 * <ul>
 * <li>a product named N (e.g. NdAdvisorServer) is installed in the directory N.home, by default
 * ADVISOR_HOME, and has the version N.version, by default the implementation version of this
 * package;</li>
 * <li>a product known by its number C is installed in nd.product.C.home; its version data is in
 * the strings file NdStrings.properties of the install directory.</li>
 * </ul>
 */
public class NdProductInfo {

    private final String name;

    public NdProductInfo(String name) {
        this.name = name;
    }

    /** The install directory, or null when not known. */
    public String getInstallDirectory() {
        String home = NdSystemProperties.getSystemProperty(name + ".home");
        return (home != null) ? home : NdSystemProperties.getAdvisorHome();
    }

    public static String getInstallDirectory(String productName) {
        return new NdProductInfo(productName).getInstallDirectory();
    }

    /** The version, or "" when not known. */
    public String getVersion() {
        String version = NdSystemProperties.getSystemProperty(name + ".version");
        if (version == null) {
            version = NdProductInfo.class.getPackage().getImplementationVersion();
        }
        return (version != null) ? version : "";
    }

    /** Nothing to set up: a product's information is read from the settings each time it is asked for. */
    public static void initializeProduct(String productName) {
    }

    /** As {@link #initializeProduct(String)}, for the product a class belongs to. */
    public static void initializeProductsForClass(String className) {
    }

    /** True when the server is run from its build tree, not from an installation. */
    public static boolean isInDevelopmentTree() {
        return getInstallDirectory("NdAdvisorServer") == null;
    }

    public static boolean isInstalled(int productCode) {
        String path = getInstallPath(productCode);
        return path != null && new File(path).isDirectory();
    }

    public static String getInstallPath(int productCode) {
        return NdSystemProperties.getSystemProperty("nd.product." + productCode + ".home");
    }

    /**
     * The number stored under the key section in the strings file of an install directory; 0 when
     * there is no valid number there.
     *
     * @throws NdStringsResourceFileNotFoundException when the install directory has no strings file
     */
    public static int getVersion(String installPath, int section) throws NdStringsResourceFileNotFoundException {
        File file = new File(installPath, "NdStrings.properties");
        Properties strings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            strings.load(in);
        } catch (IOException e) {
            throw new NdStringsResourceFileNotFoundException(file.getPath());
        }
        try {
            return Integer.parseInt(strings.getProperty(String.valueOf(section), "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
