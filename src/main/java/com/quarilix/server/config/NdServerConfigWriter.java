/*
 * Turns a server configuration into XML text. save(Writer, ...) converts the configuration into a
 * dynamic object, places it alone in a new model, renders that model through the default XML
 * factory, writes the text and returns it. save(String, ...) opens a UTF-8 file chain, delegates
 * to save(Writer, ...) and closes the chain. Any failure other than NdServerException is wrapped
 * in one.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.base.NdServerException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class NdServerConfigWriter extends NdConfigWriter
{
	public static NdServerConfigWriter getDefaultServerConfigWriter()
	{
		return new NdServerConfigWriter();
	}

	public String save(String filename, NdServerConfig serverConfig)
		throws NdServerException
	{
		BufferedWriter writer = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		String retVal = null;
		try
		{
			// The chain is file stream, then encoder, then buffer, so text passes through the
			// buffer and is encoded as UTF-8 before it reaches the file.
			fos = new FileOutputStream(filename);
			osw = new OutputStreamWriter(fos, ENCODING);
			writer = new BufferedWriter(osw);
			retVal = save(writer, serverConfig);
			// Closing inside the try means a failure while flushing the last buffered text is
			// reported to the caller instead of being swallowed by the finally block.
			writer.close();
		}
		catch (Exception ex)
		{
			// An NdServerException is rethrown as it is, so it is not wrapped twice.
			if (ex instanceof NdServerException)
				throw (NdServerException)ex;
			throw new NdServerException(ex);
		}
		finally
		{
			try
			{
				// Closing the BufferedWriter first flushes buffered text through the encoder
				// before the file stream closes. Failures during this cleanup close are ignored.
				if (writer != null) writer.close();
				if (fos != null) fos.close();
				if (osw != null) osw.close();
			} catch (Exception e) {}
		}
		return retVal;
	}

	public String save(Writer writer, NdServerConfig serverConfig)
		throws NdServerException
	{
		String retVal = null;
		try
		{
			NdDynObjObject objObject = serverConfig.writeResource();
			NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
			NdDynObjModel objModel = new NdDynObjModel();
			objModel.addDynObjObject(objObject);
			retVal = factory.newXMLDocumentFromDynObjectModel(objModel, null);
			writer.write(retVal, 0, retVal.length());
		}
		catch (Exception ex)
		{
			if (ex instanceof NdServerException)
				throw (NdServerException)ex;
			throw new NdServerException(ex);
		}
		return retVal;
	}

	private static NdServerConfigWriter defaultInstance = null;
	/**
	 * "UTF8" is a name Java accepts for the UTF-8 charset.
	 */
	private static final String ENCODING = "UTF8";
}
