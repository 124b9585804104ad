/*
 * Writes each deployment manager event to an output stream as a separator line, a date line and
 * the event message, using System.out unless another stream is given. The stream sits in a field
 * that the setter can replace at any time. Each event wraps the current stream in a new buffered
 * writer and flushes it, so no output stays buffered between events.
 */
package com.quarilix.server.deploy.manager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * An implementation of <code>NdDeploymentManagerAudit</code> that writes deployment manager event messages to a 
 * user-specified <code>OutputStream</code>; defaults to System.out.
 */
public class NdDeploymentManagerOutputStreamAudit
	implements NdDeploymentManagerAudit
{

//	Constructors

	public NdDeploymentManagerOutputStreamAudit(NdDeploymentManager deploymentManager)
	{
		this(deploymentManager, System.out);
	}

	public NdDeploymentManagerOutputStreamAudit(
			NdDeploymentManager deploymentManager, OutputStream outputStream )
	{
		setOutputStream(outputStream);
	}

//	Properties

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream( OutputStream outputStream )
	{
		this.outputStream = outputStream;
	}

//	Methods

	/* (non-Javadoc)
	 * @see com.quarilix.server.deploy.manager.NdDeploymentManagerAudit#onDeploymentManagerEvent(com.quarilix.server.deploy.manager.NdDeploymentManagerEvent)
	 */
	@Override
	public void onDeploymentManagerEvent(NdDeploymentManagerEvent event)
	{
		BufferedWriter writer;

		try
		{
			// A new writer per event means a setOutputStream call takes effect on the next event.
			// The writer is flushed but never closed, which leaves the caller's stream open.
			writer = new BufferedWriter(new OutputStreamWriter(outputStream));

			writer.write("\n\n" + NdStrings.getString("AuditMessageSeparator") + "\n");
			writer.write(NdStrings.formatWithOneArg("AuditMessageDate", new Date()) + '\n');
			writer.write(event.getMessage());
			writer.write('\n');
			// Without this flush the buffered text would never reach the stream, because the
			// writer is discarded.
			writer.flush();
		}

		//$JL-EXC$ nothing we can do
		catch (IOException ioex)
		{
		}
	}

//	Fields

	private OutputStream outputStream;
}
