package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements a server HTML template that the UI servlet uses to
 * display a server configuration.
 */
public class NdServerHTMLTemplate extends NdConfigWizHTMLTemplate {

	/**
	 * A helper object used by individual page creation methods.
	 */
	private NdHtmlTemplate template;

	/**
	 * Constructor taking base path and set of property.
	 * 
	 * @param basePath
	 *            the base for any resources specified as relative paths.
	 * @param props
	 *            properties naming the template file.
	 */
	public NdServerHTMLTemplate(String basePath, Properties props) {
		super(basePath, props);

		// Load the appropriate template for the page
		Object typesFileName = props.get("servletHTMLserver");
		template = new NdHtmlTemplate(basePath + typesFileName);
	}

	/**
	 * This method builds the HTML necessary for committed services
	 * 
	 * @param userServer
	 *            server specifications
	 * @return string containing HTML for displaying list of committed services
	 */
	private String buildServicesRow(NdUIUserServer userServer) {
		// first build the element list from the elements in userServer
		String[] elements = new String[0];

		int i = 0;
		String firstElement = null;
		NdUIUserService userService;

		// iterate through services
		if (userServer.getServices().size() > 0) {
			elements = new String[userServer.getServices().size()];
			for (Enumeration e = userServer.getServices().elements(); e.hasMoreElements();) {
				userService = (NdUIUserService) e.nextElement();
				elements[i] = userService.getName() + " : " + userService.getProject();
				i++;
			}

			firstElement = elements[0];
		}

		// Build and return the HTML String
		return
			"<TR>\n" +
				"<TH ALIGN=\"RIGHT\" VALIGN=\"TOP\">" + NdStrings.get("Services") + "</TH>\n" +
			"<TD>" + NdHTMLFormItem.writeMultilineSelect("service", firstElement, elements) + "</TD>\n" +
			"<TD>" + NdHTMLFormItem.writeImageButton("MoveUp", "up.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("MoveDown", "down.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("AddService", "add.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("RemoveService", "remove.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("OpenService", "edit.gif") + "</TD>\n" +
			"</TR>";
	}

	/**
	 * This method builds the server control panel using the client context and
	 * services specified.
	 * 
	 * @param userServer
	 *            user server object
	 * @return HTML string representing the server control panel
	 */
	private String buildServerControlPanel(NdUIUserServer userServer) {
		String controlPanelString = 
			"\n" +
			"<TABLE ALIGN=\"CENTER\">\n" +
				"<TR>\n" +
			"<TD>";
		
		if (userServer == null) {
			controlPanelString = controlPanelString + "&nbsp;";
		} else if (userServer.getServices().size() > 0) {
			controlPanelString = controlPanelString
				+ NdHTMLFormItem.writeSubmit("save", NdStrings.get("Save"));
		} else {
			controlPanelString = controlPanelString + "&nbsp;";
		}
		
		controlPanelString = controlPanelString
			+ "</TD>\n" +
			"</TR>\n" +
		"</TABLE>";
		
		return controlPanelString;
	}

	/**
	 * This method displays a server Web page.
	 * 
	 * @param out
	 *            printwriter to write html info to
	 * @param session
	 *            current client session on the server
	 */
	private synchronized void writePage(PrintWriter out, NdUISession session) throws IOException {
		// Prepare the pieces to be inserted into the template
		NdUIUserServer userServer = session.getUserServer();
		String servicesCommitted = new String("");
		String serverName = new String("");
		String serverSession = new String();
		String currentServerType = new String();
		String uiServerType = userServer.getUIServerType();
		String currentDep = userServer.getDeploymentEnvironment();
		String baseFilePath = new String("");
		String nonThreadedRequired;
		boolean isNonThreadedSet = userServer.isThreaded();
		String inlineResetterRequired;
		boolean isUseInlineResetterSet = userServer.usesInlineResetter();

		// Create services row info
		if (userServer != null) {
			servicesCommitted = buildServicesRow(userServer);
			serverName = userServer.getName();
			if (userServer.getBaseFilePath() != null) {
				baseFilePath = userServer.getBaseFilePath();
			}
		}

		String serverControlPanel = buildServerControlPanel(userServer);
		String serverTypeSelect = NdHTMLFormItem.writeSelect("serverType", uiServerType, NdConfigWizConstants.SERVER_TYPES);
		String deploymentEnvironmentSelect = 
			NdHTMLFormItem.writeSelect(
				"deploymentEnvironment", 
				currentDep,
				NdConfigWizConstants.DEPLOYMENT_ENVIRONMENT_CHOICES,
				"reSubmitForm(document.serverForm, 'deploymentEnvironment', document.serverForm.deploymentEnvironment)");
		
		if (userServer.isNonThreadedRequired()) {
			nonThreadedRequired = NdStrings.get("Required");
		} else {
			nonThreadedRequired = NdHTMLFormItem.writeCheckbox("nonThreaded", "nonThreaded", !isNonThreadedSet);
		}

		if (userServer.isInlineRequired()) {
			inlineResetterRequired = NdStrings.get("Required");
		} else {
			inlineResetterRequired = NdHTMLFormItem.writeCheckbox("useInlineResetter", "useInlineResetter", isUseInlineResetterSet);
		}

		// Increment the page number
		session.incrementPageNumber();

		// Insert everything into the template
		template.replaceFragment("<!-- $$PageNumber$$ -->", Integer.toString(session.getPageNumber()));
		template.replaceFragment("<!-- $$ServerName$$ -->", escapeHtml(serverName));
		template.replaceFragment("<!-- $$ServicesCommitted$$ -->", servicesCommitted);
		template.replaceFragment("<!-- $$BaseFilePath$$ -->", escapeHtml(baseFilePath));
		template.replaceFragment("<!-- $$ServerControlPanel$$ -->", serverControlPanel);
		template.replaceFragment("<!-- $$CurrentDeploymentEnvironment$$ -->", escapeHtml(currentDep));
		template.replaceFragment("<!-- $$DeploymentEnvironmentSelect$$ -->", deploymentEnvironmentSelect);
		template.replaceFragment("<!-- $$NonThreadedCheckbox$$ -->", nonThreadedRequired);
		template.replaceFragment("<!-- $$InLineResetterCheckbox$$ -->", inlineResetterRequired);
		template.replaceFragment("<!-- $$ServerTypeSelect$$ -->", serverTypeSelect);
		template.replaceFragment("<!-- $$SessionId$$ -->", session.getSessionId());

		// Print out the new page
		template.print(out);
	}

	/**
	 * Encodes a plain text value for inclusion in HTML text or attributes.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * This method generates a servlet HTML configuration page.
	 * 
	 * @param response
	 *            working servlet response
	 * @param session
	 *            current client session on the server
	 */
	public void genPage(HttpServletResponse response, NdUISession session) throws ServletException,
		IOException {
		response.setContentType ("text/html");
		PrintWriter out = response.getWriter();
		
		sendHeader(out, NdStrings.get("AdvisorRuleServerConfiguration"), "");
		writePage(out, session);
		sendFooter(out);
		out.close();
	}
}
