package com.quarilix.server.deploy.webservice.java.rest;

import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.server.ResourceConfig;

/**
* This is a class that focuses on utility functions/methods for the deployment manager
*/
public class NdRESTUtil {

	/**
	 * This function is to get the actual application out of ResourceConfig.
	 * @param appln the ResourceConfig
	 * @return the ResourceConfig's Application
	 */
	public static Application getActualApplication(Application appln)
	{
		Application application = appln;
		if (application instanceof ResourceConfig)
		{
			ResourceConfig resourceConfig = (ResourceConfig) application;
			application = resourceConfig.getApplication();
		}
		return application;
	}	
	
	/**
	* This function is used to convert given formData body part to an instance of specified class
	* @param bodyPart body part of formdata post.
	* @param clazz the Class of the object to de-serialize to
	* @return the de-serialized object 
	*/
	public static <T> T getObjectValue(FormDataBodyPart bodyPart, Class<T> clazz)
	{
		Object valObj=null;
		if (bodyPart!=null)
		{
			MediaType mediaType = bodyPart.getMediaType();
			// A text/plain part is relabelled as JSON so that getValueAs reads it as JSON. This
			// changes the caller's body part in place, so later reads of its media type return
			// JSON.
			if (MediaType.TEXT_PLAIN_TYPE.equals(mediaType))
			{
				bodyPart.setMediaType(MediaType.APPLICATION_JSON_TYPE);
			}
			valObj = bodyPart.getValueAs(clazz);
		}
		
		// A null bodyPart gives null. The cast is unchecked, so a type mismatch only surfaces
		// where the caller uses the result.
		return (T) valObj;
	}
	
	public static ObjectMapper getObjectMapper()
	{
		ObjectMapper objectMapper;
		// A mapper from the current DMP context always wins. The static default is used only when
		// there is no context. The cast requires that context's mapper to be a Jackson
		// ObjectMapper.
		NdDMPContext context = NdDMPUtil.getContext();    
		if (context!=null)
		{
			objectMapper = (ObjectMapper)context.getObjectMapper();
		}
		else
		{
			objectMapper = defaultObjectMapper;
		}
		
		return objectMapper;
	}	
	
	// convenience methods for JSON serialization/deserialization
	public static <T> T fromJSON(String json, Class<T> valueType) throws JsonMappingException, JsonParseException, IOException
	{
		return getObjectMapper().readValue(json, valueType);
	}
	
	public static String toJSON(Object value) throws JsonProcessingException
	{
		return getObjectMapper().writeValueAsString(value);
	}
	
	private NdRESTUtil() {
		// prevent instantiation
	}
	
	/**
	 * This is declared after the methods but assigned in the static block, which runs at class
	 * initialization before any of these static methods can be called.
	 */
	private static ObjectMapper defaultObjectMapper;
	
	/*
	 * static information about jackson serialization/deserialization
	 */
	static
	{
		// The default mapper indents output, ignores unknown JSON properties and omits null
		// fields.
		ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
	    // disable deserialization problems for not-existing properties
	    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	    // UTC date format
	    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    // The 'Z' in the pattern is a literal, not a zone field, so the zone must be set to UTC.
	    // Otherwise local time would be written with a Z suffix. Example: epoch 0 is written as
	    // 1970-01-01T00:00:00.000Z.
	    f.setTimeZone(TimeZone.getTimeZone("UTC"));
	    mapper.setDateFormat(f);
	    defaultObjectMapper = mapper;
	}
	
}
