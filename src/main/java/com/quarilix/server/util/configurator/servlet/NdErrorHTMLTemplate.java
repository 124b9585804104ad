package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A class for generating generic error HTML.
 */
public class NdErrorHTMLTemplate extends NdConfigWizHTMLTemplate
{
	/**
	 * Shared by all requests on this object; writeErrorPage fills and prints it under the object's
	 * lock.
	 */
	private NdHtmlTemplate template;	// The page template

	/**
	 * Create a new instance of the class.  Initialize the template for
	 * the error page.
	 * @param baseDir		The directory in which the file resides.
	 * @param htmlProperties	The list of properties for the servlet.
	 */
	public NdErrorHTMLTemplate(String baseDir, Properties htmlProperties)
	{
		super(baseDir, htmlProperties);
		template = new NdHtmlTemplate(baseDir + htmlProperties.get("servletHTMLerror"));
	}

	/**
	 * Fill out the error page from the template.
	 * @param writer		The object to use to write the output.
	 * @param session		The current session.
	 * @param errorMessage	A message explaining the nature of the error.
	 * @param recoveryAction A value describing the appropriate action to
	 * take to recover from the error.  See NdConfigWizException for the
	 * actions known to this servlet.
	 *
	 * @exception	IOException		Problem with the output.
	 */
	private synchronized void writeErrorPage(PrintWriter writer,
		NdUISession session, String errorMessage, int recoveryAction)
	throws IOException
	{
		// Any recovery value other than 1, including unknown ones, leads to the server
		// configuration page.
		String action = null;
		// Recovery value 1 sends the user back to the file entry page
		if (recoveryAction == NdConfigWizException.RECOVER_FILE_ENTRY)
			action = NdStrings.get("GoFileEntry");
		else
			action = NdStrings.get("GoServerConfiguration");
		
		// Only the error message goes through htmlify; the action text is inserted as returned.
		template.replaceFragment("<!-- $$ErrorMessage$$ -->", NdHTMLFormItem.htmlify(errorMessage));
		template.replaceFragment("<!-- $$ErrorAction$$ -->", action);		
		template.replaceFragment("<!-- $$SessionId$$ -->", session.getSessionId());

		template.print(writer);
	}

	/**
	 * Generate the error page from the template.
	 * @param out			The object to use to write the output.
	 * @param session		The current session.
	 * @param e			The error to report, with its recovery action.
	 *
	 * @exception	ServletException	Problem with the servlet.
	 * @exception	IOException		Problem with the output.
	 */
	public void genPage(HttpServletResponse out,
		NdUISession session, NdConfigWizException e) throws ServletException, IOException
{
	PrintWriter writer = out.getWriter();
	out.setContentType("text/html");

	sendHeader(writer, NdStrings.get("ConfigurationError"), "");
	// The page shows e.toString() together with the action chosen from e.getRecovery().
	writeErrorPage(writer, session,
		e.toString(),
		e.getRecovery());
	sendFooter(writer);
	writer.close();
}
}
