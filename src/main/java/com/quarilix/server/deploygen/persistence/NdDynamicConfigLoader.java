/*
 * Reads a vendor's deploy.config from the Ad-Hoc Deployer template tree and turns its field
 * entries into NdEditableDynamicConfig objects for the dynamic GUI. The public constructor derives
 * the vendors directory once from the environment and server type. loadConfigs then appends the
 * vendor name and file name, resolves the path as a resource, and parses it with the
 * deployment-environment config loader. Finally it maps each field to a label, a password flag and
 * a default value. Missing files, stream errors and the parser's runtime exceptions all surface as
 * NdConfigurationException.
 */
package com.quarilix.server.deploygen.persistence;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdEditableDynamicConfig;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.qdeployer.depenvconfig.NdDeploymentEnvironmentConfig;
import com.quarilix.server.qdeployer.depenvconfig.NdDeploymentEnvironmentConfigLoader;
import com.quarilix.server.qdeployer.depenvconfig.NdFieldConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 *
 *  An object for loading the Dynamic GUI fields required by the Ad-Hoc
 * Deployer.
 * */
public class NdDynamicConfigLoader {

    private static final String TEMPLATES_DIR                =
                                     "templates/qdeployer"; //$NON-NLS-1$
    private static final String DOTNET_TEMPLATES_DIR                =
                                     TEMPLATES_DIR+"/dotNET"; //$NON-NLS-1$
    private static final String VENDOR_DIR_NAME              = "vendor";                         //$NON-NLS-1$
    private static final String CONFIG_FILE_NAME             = "deploy.config";                  //$NON-NLS-1$

    private File vendorsDirectory;
    
    /**
     * Builds base/templateSubdir[/subTypeSubdir]/serverSubdir/vendor, where base is the dotNET
     * templates folder when .NET support is on; the subtype level is added only when .NET support
     * is off. For example, with .NET off, a template subdir "env", no subtype and a server subdir
     * "srv" give templates/qdeployer/env/srv/vendor.
     */
    private static File resolveVendorDirectory(NdDeploymentEnvironment environment, NdDeploymentConstants.ServerType serverType) {
		File vendorDirectory = new File(NdDotNETLib.isDotNETSupportEnabled()? DOTNET_TEMPLATES_DIR: TEMPLATES_DIR,environment.getTemplateSubdir(null));
		if(!NdDotNETLib.isDotNETSupportEnabled() && (environment.getSubTypeSubDirectory(null)!=null)){
			vendorDirectory = new File(vendorDirectory, environment.getSubTypeSubDirectory(null));
		}
        vendorDirectory = new File(vendorDirectory,serverType.getTemplateSubdir());
        vendorDirectory = new File(vendorDirectory,VENDOR_DIR_NAME);
        return vendorDirectory;
    }
    
    public NdDynamicConfigLoader( NdDeploymentEnvironment environment, NdDeploymentConstants.ServerType serverType ) {
        // The directory is resolved by a static helper because this() must be the first statement,
        // so no instance code can run before delegation.
        this(environment, serverType, resolveVendorDirectory(environment,serverType));
    }

    /**
     * Create a loader reading vendor configurations from the given directory.
     *
     * @param vendorsDirectory Vendors directory location to load from
     */
    private NdDynamicConfigLoader( NdDeploymentEnvironment environment, NdDeploymentConstants.ServerType serverType, File vendorsDirectory ) {
        this.vendorsDirectory = vendorsDirectory;
    }

    /**
     * Load the editable dynamic fields described by the vendor's deploy.config
     * file.
     * 
     * @param vendor the vendor to load for
     * @return        Corresponding field configurations, empty if vendor is
     *                  null.
     */
    public NdEditableDynamicConfig[] loadConfigs( String vendor ) throws NdConfigurationException {
        if (vendor == null) {
            return new NdEditableDynamicConfig[0];
        }
        // Yields vendorsDirectory/<vendor>/deploy.config, which is still a relative path rather
        // than an opened file.
        File vendorConfig = new File( new File( vendorsDirectory, vendor ), CONFIG_FILE_NAME );
        // Separators are turned into '/' so the path works as a resource name on any platform; it
        // is then looked up through the template external resource directories.
        URL configURL =
                NdIOUtil.getSystemResource(
                        vendorConfig.getPath().replace(
                                File.separatorChar, '/' ),
                        NdQDeployerTemplateLoader
                                .getTemplateExternalResourceDirs(), true );
        // A vendor with no deploy.config is reported with the relative path that was searched.
        if ( configURL == null ) {
            throw new NdConfigurationException( NdStrings.formatOne(
                    "VendorConfigSpecNotFound", vendorConfig.getPath() ) ); //$NON-NLS-1$
        } else {
            InputStream stream;
            try {
                // If opening the stream fails, the IOException is wrapped; no close is needed
                // because no stream was obtained.
                stream = configURL.openStream();
            } catch ( IOException e ) {
                throw new NdConfigurationException( e );
            }
            NdDeploymentEnvironmentConfig deploymentEnvironmentConfig =
                    null;
            // The parser's runtime exceptions become the checked NdConfigurationException. The
            // finally block closes the stream whether parsing succeeded or not and ignores errors
            // from closing.
            try {
                deploymentEnvironmentConfig =
                        NdDeploymentEnvironmentConfigLoader
                                .getDefaultDepEnvConfigLoader().load( stream );
            } catch ( RuntimeException e ) {
                throw new NdConfigurationException( e );
            } finally {
                try {
                    stream.close();
                } catch ( IOException e ) {
                    // nothing more to do once the stream has been read
                }
            }

            NdFieldConfig[] fieldConfigs =
                    deploymentEnvironmentConfig.getFieldConfig();
            // A config with no field entries yields an empty array instead of failing in the loop.
            NdEditableDynamicConfig[] configs =
                    fieldConfigs == null ? new NdEditableDynamicConfig[0]
                            : new NdEditableDynamicConfig[fieldConfigs.length];
            for ( int i = 0; i < configs.length; ++i ) {
                // Translate or take the label as is, add a colon
                String label;
                // Translated fields look up their label text by tag name in this package's string
                // table; other fields use the label written in the file.
                if ( fieldConfigs[i].isTranslation() ) {
                    label = NdStrings.getString( fieldConfigs[i].getTagName() );
                }
                else {
                    label = fieldConfigs[i].getLabel();
                }
                // A label of "Host", for instance, becomes "Host:".
                label += ':';

                String string =
                        fieldConfigs[i].getType();
                // Only the exact type name JPasswordField sets the password flag; any other type
                // gives false.
                boolean isPasswordField =
                    string.equals("JPasswordField"); //$NON-NLS-1$

                // Each result carries the tag name, password flag, label and configured default
                // value; the second constructor argument is always null here.
                configs[i] =
                        new NdEditableDynamicConfig(
                                fieldConfigs[i].getTagName(), null, isPasswordField,
                                label, fieldConfigs[i]
                                        .getDefaultValue()
                                );
            }
            return configs;
        }
    }

    /**
     * Returns the directory holding the vendor configurations.
     */
    public File getVendorsDirectory() {
        return vendorsDirectory;
    }
}
