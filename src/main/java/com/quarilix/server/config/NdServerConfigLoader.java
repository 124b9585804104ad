/*
 * Builds a server configuration object from XML that arrives as a file path, a StringBuffer, an
 * InputStream, a Reader or an array of lines. Each load overload parses its input into a dynamic
 * object model through the default XML factory. It then hands the model to loadServerConfig, which
 * picks the first object whose class name ends in "ServerConfig", reads that object's optional
 * AllowUnusedValues flag into this loader, and creates the config object from it. The load
 * overloads are synchronized on the loader, so the flag set just before create cannot be changed
 * by another thread between those two steps. A shared default instance serves callers that pass no
 * class loading context.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.base.NdServerException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

public class NdServerConfigLoader extends NdConfigLoader
{
	protected NdServerConfigLoader()
	{
		// A null context is what marks this as the shared default loader built by
		// getDefaultServerConfigLoader.
		this(null);
	}

	protected NdServerConfigLoader(NdClassLoadingContext classLoadingContext)
	{
		super(classLoadingContext);
	}

	private NdServerConfig loadServerConfig(NdDynObjModel dynObjModel)
		throws NdServerException
	{
		// Stays null when no object in the model matches, and it is returned as null in that case.
		NdServerConfig retVal = null;
	    try
	    {
	    	NdDynObjObject[] dynObjObjects = dynObjModel.getDynObjObjects();
	        for (int i = 0; i < dynObjObjects.length; i++)
	        {
	            // The match is by suffix, so a class named "MyServerConfig" qualifies; the break
	            // below means only the first match is created and later ones are ignored.
	            if (dynObjObjects[i].getDynObjClass().getName().endsWith("ServerConfig"))
	            {
					// Defaults to false when the object's class declares no AllowUnusedValues
					// property.
					boolean allowUnusedValues = false;
					if (dynObjObjects[i].getDynObjClass().lookupProperty("AllowUnusedValues") != null)
					{
			            // The value may arrive as text or as a Boolean; for text, Boolean.valueOf
			            // gives true only for "true" in any letter case, so "TRUE" yields true and
			            // "yes" yields false, and any other type leaves false.
			            Object obj = getPrimitivePropertyValue(dynObjObjects[i], "AllowUnusedValues");
			            if (obj instanceof String)
			            	allowUnusedValues = Boolean.valueOf((String)obj).booleanValue();
			            else
			            	if (obj instanceof Boolean)
			            		allowUnusedValues = ((Boolean)obj).booleanValue();
					}
					// Must run before create so that the object is built under this object's own
					// setting rather than one left over from a previous load.
					setAllowUnusedValues(allowUnusedValues);
	                retVal = (NdServerConfig)create(dynObjObjects[i]);
	            	break;
	            }
	        }
	    }
	    catch (InvocationTargetException e) { throw new NdServerException(e); }
	    catch (IllegalAccessException e) { throw new NdServerException(e); }
	    catch (InstantiationException e) { throw new NdServerException(e); }
	    catch (IntrospectionException e) { throw new NdServerException(e); }
	    catch (ClassNotFoundException e) { throw new NdServerException(e); }

	    return retVal; // null if none and no exception
	}
       
	public synchronized NdServerConfig load(String filePath)
		throws NdServerException
	{
		// IOException, XML parse errors and any RuntimeException are all wrapped, so callers of
		// this overload only ever see NdServerException.
		try
		{
			NdServerConfig serverConfig = loadServerConfig(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(filePath)); 
			// Only the file-path overload calls this, because it is the only input that carries a
			// path to pass on to the loaded configuration.
			serverConfig.propagateBaseFilePath(filePath);
			return serverConfig;
		}
		catch (NdDynObjModelXMLException objEx) { throw new NdServerException(objEx); }
		catch (IOException e) { throw new NdServerException(e); }
		catch (RuntimeException e) { throw new NdServerException(e); }
	}
	
	public synchronized NdServerConfig load(StringBuffer sb)
		throws NdServerException
	{
		try { return loadServerConfig(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(sb)); }
		catch (NdDynObjModelXMLException objEx) { throw new NdServerException(objEx); }
		catch (RuntimeException e) { throw new NdServerException(e); }
	}

	public synchronized NdServerConfig load(InputStream in)
		throws NdServerException
	{
		try { return loadServerConfig(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(in)); }
		catch (NdDynObjModelXMLException objEx) { throw new NdServerException(objEx); }
		catch (RuntimeException e) { throw new NdServerException(e); }
	}

	public synchronized NdServerConfig load(Reader in)
		throws NdServerException
	{
		try { return loadServerConfig(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(in)); }
		catch (NdDynObjModelXMLException objEx) { throw new NdServerException(objEx); }
		catch (RuntimeException e) { throw new NdServerException(e); }
	}

	public synchronized NdServerConfig load(String[] xmlLines)
		throws NdServerException
	{
		// Joins the lines with the platform separator, putting one after every line including the
		// last; for example {"<a>", "</a>"} on a "\n" platform becomes "<a>\n</a>\n".
		StringBuffer sb = new StringBuffer();
		String lineSeparator = NdSystemProperties.getLineSeparator();
		for (int i = 0; i < xmlLines.length; ++i)
		{
			sb.append(xmlLines[i]);
			sb.append(lineSeparator);
		}
		return load(sb);
	}

	public static NdServerConfigLoader getDefaultServerConfigLoader() { return getDefaultServerConfigLoader(null); }
	/**
	 * With no context the shared instance is created lazily under the class lock and reused; with
	 * a context a new, uncached loader is returned on every call.
	 */
	public static NdServerConfigLoader getDefaultServerConfigLoader(NdClassLoadingContext classLoadingContext)
	{
		NdServerConfigLoader retVal = null;
		if (classLoadingContext == null)
		{
			synchronized (NdServerConfigLoader.class)
			{
				if (defaultInstance == null)
					defaultInstance = new NdServerConfigLoader();
				retVal = defaultInstance;
			}
		}
		else
			retVal = new NdServerConfigLoader(classLoadingContext);
		return retVal;
	}

	/**
	 * Created on the first context-free request and shared from then on.
	 */
	private static NdServerConfigLoader defaultInstance = null;

	/**
	 * These tag values are read from the NdStrings resources when the class initializes.
	 */
	public static String DEF_SERVER_CONFIG_FILE_NAME_TAG = NdStrings.getString("DefaultServerConfigFileNameTag");
	public static String DEF_NO_DM_SERVER_CONFIG_FILE_NAME_TAG = NdStrings.getString("DefaultNoDMServerConfigFileNameTag");
	public static String DEF_SERVER_CONFIG_FACTORY_CLASS_NAME_TAG = NdStrings.getString("DefaultServerConfigFactoryClassNameTag");
	public static String DEF_SERVER_NAME_TAG = NdStrings.getString("DefaultServerNameTag");
	public static String DEF_SERVICE_NAME_TAG = NdStrings.getString("DefaultServiceNameTag");
	public static final String DEF_USE_CLASS_LOADING_CONTEXT_PROPERTY = "ndconfig.useClassLoadingContext";
}
