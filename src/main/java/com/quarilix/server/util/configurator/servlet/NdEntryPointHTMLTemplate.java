package com.quarilix.server.util.configurator.servlet;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.engines.rules.interf.NdSrlObjectFactory;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A class for generating the HTML to configure service entry points in
 * the running server configuration file.
 */
public class NdEntryPointHTMLTemplate extends NdConfigWizHTMLTemplate
{
	/**
	 * One template instance is shared by every request on this object, so writePage fills and
	 * prints it while holding the object's lock.
	 */
	private NdHtmlTemplate template;	// The page template

	/**
	 * Create a new instance of the class.  Initialize the template for
	 * the page used for creating service entry points.
	 * @param baseDir		The directory in which the file resides.
	 * @param htmlProperties	The list of properties for the servlet.
	 */
	public NdEntryPointHTMLTemplate(String baseDir, Properties htmlProperties)
	{
		super(baseDir, htmlProperties);
		// The template path is baseDir joined directly to the servletHTMLentryPoint property, so
		// baseDir must end with a separator unless the property starts with one.
		template = new NdHtmlTemplate(baseDir + htmlProperties.get("servletHTMLentryPoint"));
	}

	/**
	 * build the list of mapping classes if there is a call to Coerce.
	 * @param nse	The entry point configuration.
	 * @return	The HTML for the list of mapping classes.
	 */
	private String buildMappingClassesSection(NdDeployRulesServiceEntryPointConfig nse)
	{
		String ret = new String();
		ret += buildStringList(nse.getSrlMappingClass(), "MappingClasses", "MappingClass", "", "");
		return ret;
	}

	/**
	 * build the HTML for the list of arguments to the advisors function.
	 * @param args	The array of argument types.
	 * @return	The list of argument types.
	 */
	private String buildAdvisorArgumentTypes(String[] args)
	{
		String ret = new String();
		ret += buildStringList(args, "AdvisorArgumentTypes", "ArgumentType", "inv", "");
		return ret;
	}

	/**
	 * Build the list of arguments to the arguments object constructor or initializer.
	 * @param args		The argument types.
	 * @param configVal	The configuration value to use for the argument.
	 * @return		The chunk of HTML for the argument types.
	 */
	private String buildArgumentTypes(String[] args, String configVal)
	{
		String ret = new String();
		ret += buildStringList(args, configVal, "ArgumentType", "arg", "");
		return ret;
	}

	/**
	 * Build the information for the invocation of the advisors function.
	 * @param svr	The current server.
	 * @param nse	The current service entry point.
	 * @return		The HTML for the form item.
	 */
	private String buildInvocationSection(NdUIUserService svr, NdDeployRulesServiceEntryPointConfig nse)
	{
		String tmp = "";
		String ret = new String();
		
		NdSrlFunctional fun = null;
		int methodType = -1;
		// A null invocation functional leaves the function name field empty. Without argument
		// wrapping, it also yields an empty argument type list.
		fun = nse.getSrlInvocationFunctional();
		if (fun != null)
			tmp = fun.getSrlName();
		
		boolean argWrapping = svr.isArgumentWrapping();
		ret = NdHTMLFormItem.writeTableText("FunctionRulesetName", "invocation", tmp);

		// Don't generate arguments if not doing argument wrapping.
		if (!argWrapping) {
			if (fun != null) {
				String[] args = fun.getSrlArgumentType();
				ret += buildAdvisorArgumentTypes(args);
			} else {
				// With no functional, an empty array still renders the argument type section, with
				// no entries.
				String[] args = new String[0];
				ret += buildAdvisorArgumentTypes(args);
			}
		}
		return ret;
	}

	/**
	 * Build a section for configuring the arguments object.
	 * @param nse	The configuration information.
	 * @return	The HTML.
	 */
	private String buildArgumentsSection(NdDeployRulesServiceEntryPointConfig nse)
	{
		// The factory must not be null and must also be an NdSrlObjectFactory, since it is
		// dereferenced and cast below.
		NdSrlArgumentsObjectFactory factory = nse.getSrlArgumentsObjectFactory();
		// Constructor mode is chosen exactly when no initializer functional is set, and the radio
		// buttons below show this choice.
		boolean doingConstructor = (factory.getSrlObjectInitializerFunctional() == null);
		String wrapperClass = ((NdSrlObjectFactory)factory).getSrlClass();
		String section = null;
		String[] list = null;
		// Stays empty in constructor mode, so the initializer method row appears only in
		// initializer mode.
		String configVal = new String();

		if (doingConstructor) {
			list = ((NdSrlObjectFactory)factory).getSrlConstructorArgumentType();
			section = "ConstructionArgumentTypes";
		} else {
			list = factory.getSrlObjectInitializerFunctional().getSrlArgumentType();
			section = "InitializationArgumentTypes";
			configVal = NdHTMLFormItem.writeTableText("InitializerMethod", "initializerMethod",
				factory.getSrlObjectInitializerFunctional().getSrlName());
		}
		String wrapperInfo = NdHTMLFormItem.writeTableText("WrappingClassName", "argument", wrapperClass);
		// Both radio buttons share the name argType, so only one is checked. Clicking either calls
		// reSubmitForm with 'constructor' or 'initializer'.
		return wrapperInfo + "\n<TR><TD ALIGN=\"RIGHT\"><A HREF=\"/definitions.html#Constructor\"" +
			" TARGET=\"definitions\" STYLE=\"text-decoration: none\">" + 
			NdStrings.get("Constructor") + "</A>" +
			NdHTMLFormItem.writeActiveRadioButton("argType",  "constructor", doingConstructor,
				"reSubmitForm(document.entryPointForm,'constructor')") +
			"</TD><TD>" +
			"<A HREF=\"/definitions.html#Initializer\"" +
			" TARGET=\"definitions\" STYLE=\"text-decoration: none\">" + 
			NdStrings.get("Initializer") + "</A>" +
			NdHTMLFormItem.writeActiveRadioButton("argType",  "initializer", !doingConstructor,
				"reSubmitForm(document.entryPointForm, 'initializer')") +
			"</TD></TR>" +
			configVal +
			buildArgumentTypes(list, section);
	}

	/**
	 * Build a section for configuring the extractor object.
	 * @param nse	The configuration information.
	 * @return	The HTML.
	 */
	private String buildExtractorSection(NdDeployRulesServiceEntryPointConfig nse)
	{
		String curVal = new String("");
		// Falls back to an empty field when either the extractor functional or its name is null.
		if ((nse.getSrlResultExtractorFunctional() != null) &&
			(nse.getSrlResultExtractorFunctional().getSrlName() != null))
			curVal = nse.getSrlResultExtractorFunctional().getSrlName();
		return NdHTMLFormItem.writeTableText("ResultsExtractorMethod", "extractor", curVal);
	}

	/**
	 * Build up all the fields in the form.
	 * @param svr	The current server.
	 * @param nse	The configuration information.
	 * @param un	The context.
	 * @return	The HTML.
	 */
	private String buildFormFields(NdUIUserService svr, NdDeployRulesServiceEntryPointConfig nse, String un)
	{
		// un must not be null, since equals is called on it. CONTEXT_CHOICES 1 and 2 get mapping
		// classes and extractor, 4 and 5 get arguments and extractor, 0 gets the invocation only,
		// and 3 gets invocation plus arguments. Any other context gets just the id fields.
		String ret = new String("");
		// The hidden lastEntryPointId carries the id the page was built with, next to the editable
		// entryPointId field, so both are posted together.
		ret += NdHTMLFormItem.writeHidden("lastEntryPointId",
			((NdServiceEntryPointConfig)nse).getEntryPointId()) + "\n";
		ret += NdHTMLFormItem.writeTableText("entryPointId", "entryPointId",
			((NdServiceEntryPointConfig)nse).getEntryPointId());

		// These contexts need a mapping class list
		if (un.equals(NdConfigWizConstants.CONTEXT_CHOICES[1]) ||
			un.equals(NdConfigWizConstants.CONTEXT_CHOICES[2])) {
			ret += buildMappingClassesSection(nse);
			ret += buildExtractorSection(nse);
		} else if (un.equals(NdConfigWizConstants.CONTEXT_CHOICES[4]) ||
			un.equals(NdConfigWizConstants.CONTEXT_CHOICES[5])) {
			ret += buildArgumentsSection(nse);
			ret += buildExtractorSection(nse);
		} else if (un.equals(NdConfigWizConstants.CONTEXT_CHOICES[0])) {
			ret += buildInvocationSection(svr, nse);
		} else if (un.equals(NdConfigWizConstants.CONTEXT_CHOICES[3])) {
			ret += buildInvocationSection(svr, nse);
			ret += buildArgumentsSection(nse);
		}
		return ret;
	}

	/**
	 * Build the entry point form.
	 * @param session	The current session.
	 * @param nse		The service entry point.
	 * @return			The HTML.
	 */
	private String buildEntryPointForm(NdUISession session, NdDeployRulesServiceEntryPointConfig nse)
	{
		String ret = "\n";
		String serverList = new String();
		NdUIUserService svr = session.getCurrentUserService();
		// The form layout follows the UI context of the session's current user service, not
		// anything in nse.
		String context = svr.getUIContext();
		ret += buildFormFields(svr, nse, context);
		return ret;
	}

	/**
	 * Create the section for the control panel buttons
	 * @return	The HTML for the buttons
	 */
	private String buildControlPanel()
	{
		String ret = "\n<TABLE ALIGN=\"CENTER\">\n<TR>\n";
		ret += "<TD></TD>\n<TD>";
		ret += NdHTMLFormItem.writeSubmit("ok", NdStrings.get("Ok")) +
			"</TD>\n</TR>\n</TABLE>";
		return ret;
	}

	/**
	 * Fill out the skeletal layout for the page and print it.
	 * @param writer		The HTML stream into which to write.
	 * @param session		The current session.
	 * @param nse			The current entry point configuration information.
	 */
	private synchronized void writePage(PrintWriter writer,
		NdUISession session, NdDeployRulesServiceEntryPointConfig nse	) throws IOException
	{
		//
		// Increment the page number
		//
		session.incrementPageNumber();

		String buttons = buildControlPanel();
		template.replaceFragment("<!-- $$ServiceName$$ -->", NdHTMLFormItem.htmlify(session.getUserServer().getName()));
		template.replaceFragment("<!-- $$EntryPointForm$$ -->", buildEntryPointForm(session, nse));
		// Reads the number after the increment above, so the page carries the new value.
		template.replaceFragment("<!-- $$PageNumber$$ -->", Integer.toString(session.getPageNumber()));
		template.replaceFragment("<!-- $$EntryPointControlPanel$$ -->", buttons);
		template.replaceFragment("<!-- $$SessionId$$ -->", session.getSessionId());

		// Printing inside the lock keeps this request's replacements from mixing with another
		// request's on the shared template.
		template.print(writer);
	}

	/**
	 * Generate the entry point page from the template.
	 * @param out			The object to use to write the output.
	 * @param session		The current session.
	 * @param nse			The current entry point configuration.
	 *
	 * @exception	ServletException	Problem with the servlet.
	 * @exception	IOException		Problem with the output.
	 */
	public void genPage(HttpServletResponse out,
		NdUISession session, NdDeployRulesServiceEntryPointConfig nse	) throws ServletException, IOException
	{
		// The content type is set before getWriter is called.
		out.setContentType("text/html");
		PrintWriter writer = out.getWriter();

		//
		// Print HTML first page header
		//
		sendHeader(writer, NdStrings.get("AdvisorRuleServiceEntryPointConfiguration"), "");

		//
		// Print page
		//
		writePage(writer, session, nse);
		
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
	 * Utility to for printing validation error messages.
	 *
	 * @param message	The main message for which the errors are associated
	 * @param errors	The errors to be printed
	 */
	private void printErrors(String[] errors, String message)
	{
		// message may be null and is then skipped; errors must not be null.
		if (message != null)
			System.err.println("** " + message);
		
		for(int i=0; i<errors.length; i++)
			System.err.println("\t** " + errors[i]);
	}
}
