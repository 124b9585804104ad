package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds an NdDeploymentManagerConfig from deployment manager config XML by way of a dynamic
 * object model. All load overloads are synchronized on the loader instance, so calls on the shared
 * default instance run one at a time.
 */
public class NdDeploymentManagerConfigLoader extends NdConfigLoader {
	
	/**
	 * Both values are read from NdStrings when the class is initialized.
	 */
	public static String DEF_DEPLOY_MAN_CONFIG_FILE_NAME_TAG = NdStrings.getString("DefaultDeploymentManagerConfigFileNameTag");
	public static String DEF_DEPLOY_MAN_NAME_TAG = NdStrings.getString("DefaultDeploymentManagerNameTag");

	/**
	 * Creates a NdDeploymentManagerConfigLoader.
	 */
	protected NdDeploymentManagerConfigLoader() {
		this(null);
	}
	
	/**
	 * @param projectLoadingContext
	 */
	protected NdDeploymentManagerConfigLoader(NdClassLoadingContext projectLoadingContext) {
		super(projectLoadingContext);
	}

	/**
	 * Acts only when the config exists and getBaseFilePath is null, meaning neither an explicit
	 * path nor a fallback is set. If no base path can be extracted from the file name, the config
	 * is left unchanged.
	 */
	protected void updatePath(String path, NdDeploymentManagerConfig config) throws NdDeploymentManagerException, IOException {
		if (config!= null) {
			// Set the base file path if it is not set and it can be determined
			// from the currently loaded deploy config file name.
			if (config.getBaseFilePath() == null) {
				String basePath = extractBaseFilePath(path);
				if (basePath != null) {
					config.setFallbackBaseFilePath(basePath);
				}
			}
		}
	}

	/**
	 * Creates a <code>NdDeploymentManagerConfig</code> from the standardized deploymentManagerConfig template.
	 * 
	 * @param model
	 * 
	 * @return Returns the NdDeploymentManagerConfig that was created.
	 * @exception NdDeploymentManagerException
	 */
	private NdDeploymentManagerConfig createConfigFromModel(NdDynObjModel model) throws NdDeploymentManagerException {
		// Returns the first model object whose class name ends with "DeploymentManagerConfig" and
		// ignores the rest. A name ending in "MgmtBeanConfig" does not match. The result is null
		// if nothing matches, and it is not checked here. If the created object is not an
		// NdDeploymentManagerConfig, the cast throws ClassCastException.
		NdDeploymentManagerConfig result = null;
		
		try {
			NdDynObjObject[] configItems = model.getDynObjObjects();
			
			for (int i=0; i<configItems.length; i++) {
				if (configItems[i].getDynObjClass().getName().endsWith("DeploymentManagerConfig")) {
					result = (NdDeploymentManagerConfig)create(configItems[i]);
					break;
				}
			}
		} catch (InvocationTargetException e) {
			throw new NdDeploymentManagerException(e);
		} catch (IllegalAccessException e) {
			throw new NdDeploymentManagerException(e);
		} catch (InstantiationException e) {
			throw new NdDeploymentManagerException(e);
		} catch (IntrospectionException e) {
			throw new NdDeploymentManagerException(e);
		} catch (ClassNotFoundException e) {
			throw new NdDeploymentManagerException(e);
		}
		
		return(result);
	}

	/**
	 * Loads the <code>NdDeploymentManagerConfig</code> from the deploymentManagerConfig resource file.
	 * 
	 * @param configFileName the resource path or file name.
	 * 
	 * @return Returns the <code>NdDeploymentManagerConfig</code> that was created.
	 * 
	 * @exception NdDeploymentManagerException
	 */
	synchronized public NdDeploymentManagerConfig load(String configFileName) throws NdDeploymentManagerException {
		// The only overload that calls updatePath, because only here is a file name known. Any
		// RuntimeException is wrapped as well, including the cast failure from
		// createConfigFromModel. The result may be null.
		NdDeploymentManagerConfig result = null;
		try {
			NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
			NdDynObjModel model = xmlFactory.newDynObjectModelFromXML(configFileName);
			result = createConfigFromModel(model);
			this.updatePath(configFileName, result);
		} catch (NdDynObjModelXMLException e) {
			throw new NdDeploymentManagerException(e);
		} catch (IOException e) {
			throw new NdDeploymentManagerException(e);
		} catch (RuntimeException e) {
			throw new NdDeploymentManagerException(e);
		}
		return(result);
	}

	/**
	 * Loads the <code>NdDeploymentManagerConfig</code> object from the deploymentManagerConfig resource file content.
	 * 
	 * @param content the deploymentManagerConfig resource file content.
	 * 
	 * @return Returns the <code>NdDeploymentManagerConfig</code> that was created.
	 * 
	 * @exception NdDeploymentManagerException
	 */
	synchronized public NdDeploymentManagerConfig load(StringBuffer content) throws NdDeploymentManagerException {
		NdDeploymentManagerConfig result = null;
		try {
			NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
			NdDynObjModel model = xmlFactory.newDynObjectModelFromXML(content);
			result = createConfigFromModel(model);
		} catch (NdDynObjModelXMLException e) {
			throw new NdDeploymentManagerException(e);
		} catch (RuntimeException e) {
			throw new NdDeploymentManagerException(e);
		}
		return(result);
	}

	/**
	 * Loads the <code>NdDeploymentManagerConfig</code> from the deploymentManagerConfig resource file content.
	 * 
	 * @param content the deploymentManagerConfig resource file content.
	 * 
	 * @return Returns the <code>NdDeploymentManagerConfig</code> that was created.
	 * 
	 * @exception NdDeploymentManagerException
	 */
	synchronized public NdDeploymentManagerConfig load(String[] content) throws NdDeploymentManagerException {
		// Joins the lines, adding the platform line separator after each one, including the last.
		// For example, {"<a>", "</a>"} becomes "<a>" + sep + "</a>" + sep. A null array throws
		// NullPointerException here, outside any wrapping. The nested load call re-enters the same
		// monitor, which Java allows.
		NdDeploymentManagerConfig result = null;
		
		StringBuffer buffer = new StringBuffer();
		String lineSeparator = NdSystemProperties.getLineSeparator();
		
		for (int i=0; i<content.length; i++) {
			buffer.append(content[i]);
			buffer.append(lineSeparator);
		}
		
		result = this.load(buffer);
		return(result);
	}

	/**
	 * Load the <code>NdDeploymentManagerConfig</code> from the input stream.
	 * 
	 * @param inputStream the input stream from which to read the content.
	 * 
	 * @return Returns the <code>NdDeploymentManagerConfig</code> that was created.
	 * 
	 * @exception NdDeploymentManagerException
	 */
	synchronized public NdDeploymentManagerConfig load(InputStream inputStream) throws NdDeploymentManagerException {
		// Like the StringBuffer overload, this sets no fallback base path.
		NdDeploymentManagerConfig result = null;
		try {
			NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
			NdDynObjModel model = xmlFactory.newDynObjectModelFromXML(inputStream);
			result = createConfigFromModel(model);
		} catch (NdDynObjModelXMLException e) {
			throw new NdDeploymentManagerException(e);
		} catch (RuntimeException e) {
			throw new NdDeploymentManagerException(e);
		}
		return(result);
	}

	private static NdDeploymentManagerConfigLoader defaultInstance;

	/**
	 * Get the default NdDeploymentManagerConfigLoader.
	 */
	public static NdDeploymentManagerConfigLoader getDefaultDeploymentManagerConfigLoader() {
		return(getDefaultDeploymentManagerConfigLoader(null));
	}

	/**
	 * Get the default NdDeploymentManagerConfigLoader.
	 * 
	 * @param projectLoadingContext the "class" loading context to use by the loader.
	 */
	public static NdDeploymentManagerConfigLoader getDefaultDeploymentManagerConfigLoader(NdClassLoadingContext projectLoadingContext) {
		// A null context returns the one shared instance, created lazily under the class lock. Any
		// other context returns a new loader on every call, and that loader is not cached.
		if (projectLoadingContext == null) {
			synchronized (NdDeploymentManagerConfigLoader.class) {
				if (defaultInstance == null) {
					defaultInstance = new NdDeploymentManagerConfigLoader();
				}
				return defaultInstance;
			}
		} else {
			return new NdDeploymentManagerConfigLoader(projectLoadingContext);
		}
	}
}
