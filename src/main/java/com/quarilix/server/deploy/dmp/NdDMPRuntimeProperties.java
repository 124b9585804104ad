/*
 * Copies every string entry of a runtime.properties resource, looked up through the given class
 * loader, into the JVM system properties.
 */
package com.quarilix.server.deploy.dmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;

public class NdDMPRuntimeProperties
{
	public static final String RUNTIME_PROPERTIES_FILENAME = "runtime.properties";

	public static void loadRuntimeProperties(ClassLoader classLoader, Logger logger)
	{
		Properties runtimeProperties = new Properties();

		try(InputStream runtimePropertiesStream = classLoader.getResourceAsStream(RUNTIME_PROPERTIES_FILENAME))
		{
			// A missing resource is skipped silently, with no warning logged.
			if(runtimePropertiesStream != null)
			{
				runtimeProperties.load(runtimePropertiesStream);
				
				for(String propertyName : runtimeProperties.stringPropertyNames())
				{
					// Any existing system property with the same name is overwritten.
					System.setProperty(propertyName, runtimeProperties.getProperty(propertyName));
				}
			}
		}
		catch(IOException e)
		{
			// Read failures are logged as warnings only when a logger is supplied, and they never
			// propagate to the caller.
			if(logger != null)
			{
				logger.warn(NdStrings.getString("ErrorLoadingRuntimeProperties"), e);	
			}			
		}
	}
}
