/*
 * Writes the wizard's final page: the shared header, then a completion template with the rule
 * server name filled in, then the shared footer. The completion template's path is rootPath joined
 * with the servletHTMLcomplete property.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class NdCompleteHTMLTemplate extends NdConfigWizHTMLTemplate

{
	private NdHtmlTemplate completeTemplate;

	public NdCompleteHTMLTemplate( String rootPath, Properties servletProperties )
	{
		super( rootPath, servletProperties );
		// The path is a plain concatenation, so a missing property produces a path ending in
		// "null".
		completeTemplate = new NdHtmlTemplate( rootPath + servletProperties.get( "servletHTMLcomplete" ) );
	}

	/**
	 * Synchronized so the fill-and-print pair on this instance's single shared template runs as
	 * one step per call.
	 */
	private synchronized void writeCompleteMessage( PrintWriter out, String ruleServerName ) throws IOException
	{
		completeTemplate.replaceFragment( "<!-- $$CompleteMessage$$ -->" , ruleServerName );		
		completeTemplate.print( out );
	}
	
	public void genPage( HttpServletResponse response, String ruleServerName ) throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();
		response.setContentType( "text/html" );

		sendHeader( out, NdStrings.get("AdvisorRuleServerConfigurationComplete"), "" );

		writeCompleteMessage( out , ruleServerName );

		sendFooter( out );
		
		// Closes the response writer, so nothing can be added to the page after the footer.
		out.close();
		
	}
	
}
