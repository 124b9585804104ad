package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A class for generating the HTML to configure the name of the configuration file.
 */
public class NdFileEntryHTMLTemplate extends NdConfigWizHTMLTemplate
{
    /**
     * Shared by all requests on this object; writePage fills and prints it under the object's
     * lock.
     */
    private NdHtmlTemplate template;
	/**
	 * Create a new instance of the class.  Initialize the template for
	 * the page used in naming the configuration file.
	 *
	 * @param baseDir		The directory in which the file resides.
	 * @param htmlProperties	The list of properties for the servlet.
	 */
	public NdFileEntryHTMLTemplate(String baseDir, Properties htmlProperties)
	{
		super(baseDir, htmlProperties);
    template = new NdHtmlTemplate(baseDir + htmlProperties.get("servletHTMLfileentry"));
	}

	/**
	 * Fill out the file entry page from the template.
	 * @param writer		The object to use to write the output.
	 * @param session		The current session.
	 * @param visited		If true, this is a re-visit.  Show the
	 * expiration message.
	 *
	 * @exception	IOException		Problem with the output.
	 */
	private synchronized void writePage(PrintWriter writer,
		NdUISession session, boolean visited)
	throws IOException
	{
		String rule = null;
		//
		// Replace the fields
		//
		NdUIUserServer svr = session.getUserServer();
		String file = session.getServerConfigFile();
		String fileLabel = null;
		String fileName = "";
		String rulesetLabel = "";
		// Save controls appear only when a config file name is set and the server has changes.
		// Otherwise the page offers Start.
		if ((file != null) && svr.isModified()) {
			File f = new File(file);
			// Overwrite is offered only for an existing file. Create is always appended, so an
			// existing file gets both buttons, Overwrite then Create.
			if (f.exists()) {
				// An existing file is named by its last path segment, while the create message
				// shows the full path.
				rulesetLabel = NdStrings.format("OverwriteMsg", NdHTMLFormItem.htmlify(f.getName()));
				fileLabel = NdHTMLFormItem.writeSubmit("action", NdStrings.get("Overwrite"));
			} else {
				rulesetLabel = NdStrings.format("CreateMsg", NdHTMLFormItem.htmlify(file));
				fileLabel = ""; // don't need this here.
			}
			fileLabel += " " + NdHTMLFormItem.writeSubmit("action", NdStrings.get("Create"));
			// rule fills the DefaultAction fragment and matches the label of the Create or Start
			// button.
			rule = NdStrings.get("Create");			
			fileName = NdHTMLFormItem.htmlify(file);			
		} else {
			// The expiration message appears only on a re-visit with no pending save.
			if (visited) {
				rulesetLabel = NdStrings.get("ExpireMsg");
			}
			fileLabel = NdHTMLFormItem.writeSubmit("action", NdStrings.get("Start"));	
			rule = NdStrings.get("Start");		
		}

		// Replace fields in the template
		template.replaceFragment("<!-- $$FileGenInfo$$ -->", rulesetLabel);
		template.replaceFragment("<!-- $$FileEntryControl$$ -->", fileLabel);		
		template.replaceFragment("<!-- $$SessionId$$ -->", session.getSessionId());
		template.replaceFragment("<!-- $$DefaultAction$$ -->", rule);
		// fileName stays empty unless the save branch ran.
		template.replaceFragment("<!-- $$CurrentFileName$$ -->", fileName);

		// Print the HTML
		template.print(writer);
	}

	/**
	 * Generate the file entry page from the template.
	 * @param out			The object to use to write the output.
	 * @param session		The current session.
	 * @param visited		If true, this is a re-visit.  Show the
	 * expiration message.
	 *
	 * @exception	ServletException	Problem with the servlet.
	 * @exception	IOException		Problem with the output.
	 */
	public void genPage(HttpServletResponse out,
		NdUISession session, boolean visited) throws ServletException, IOException
	{
		PrintWriter writer = out.getWriter();
		out.setContentType("text/html");

		//
		// Print HTML first page header
		//
		sendHeader(writer, NdStrings.get("AdvisorRuleServerConfiguration"), "");

		//
		// Print page
		//
		writePage(writer, session, visited);

		//
		// Print page footer
		//
		sendFooter(writer);

		//
		// Close writer
		//
		writer.close();
	}

	/**
	 * Generate the file entry page from the template.
	 * @param out			The object to use to write the output.
	 * @param session		The current session.
	 *
	 * @exception	ServletException	Problem with the servlet.
	 * @exception	IOException		Problem with the output.
	 */
	public void genPage(HttpServletResponse out,
		NdUISession session) throws ServletException, IOException
	{
		// Treated as a first visit, so no expiration message is shown.
		genPage(out, session, false);
	}
}
