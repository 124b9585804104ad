package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.deploy.NdClientContextEventsEnabler;
import com.quarilix.server.deploy.NdDeployServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements a service page HTML template for use by the UI servlet.
 */
public class NdServiceHTMLTemplate extends NdConfigWizHTMLTemplate {

	/**
	 * A helper object used by individual page creation methods.
	 */
	private NdHtmlTemplate template;

	/**
	 * Constructor taking base path and set of properties.
	 * 
	 * @param basePath
	 *            the base for any resources specified as relative paths.
	 * @param props
	 *            properties naming the template file.
	 */
	public NdServiceHTMLTemplate(String basePath, Properties props) {
		super(basePath, props);

		// Load the appropriate template for the page
		Object typesFileName = props.get("servletHTMLservice");
		template = new NdHtmlTemplate(basePath + typesFileName);
	}

	/**
	 * This method builds the HTML necessary for committed entry points.
	 * Entry points without an id are given a unique default id.
	 * 
	 * @param ndServiceConfig
	 *            user service object
	 */
	private String buildEntryPointsRow(NdUIUserService ndServiceConfig) {
		// first build the element list from the elements in userService
		String[] elements = new String[0];

		NdDeployRulesServiceEntryPointConfig[] deployRulesServiceEntryPointConfig;

		int i = 0;
		String firstElement = null;
		String classNamePrefix = "DefaultEntryPoint";
		String tempId;

		// iterate through entry points
		deployRulesServiceEntryPointConfig = ndServiceConfig.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();

		if (deployRulesServiceEntryPointConfig.length > 0) {
			elements = new String[deployRulesServiceEntryPointConfig.length];
			for (i = 0; i < deployRulesServiceEntryPointConfig.length; i++) {
				if (deployRulesServiceEntryPointConfig[i].getEntryPointId().length() == 0) {
					tempId = NdConfigWizServlet.makeNameUnique(classNamePrefix, ndServiceConfig);
					deployRulesServiceEntryPointConfig[i].setEntryPointId(tempId);
				}
				elements[i] = deployRulesServiceEntryPointConfig[i].getEntryPointId();
			}

			firstElement = elements[0];
		}

		// Build and return the HTML String
		return
			"<TR>\n" +
				"<TH ALIGN=\"RIGHT\" VALIGN=\"TOP\">" + NdStrings.get("EntryPoints") + "</TH>\n" +
			"<TD>" + NdHTMLFormItem.writeMultilineSelect("entryPoint", firstElement, elements) + "</TD>\n" +
			"<TD>" + NdHTMLFormItem.writeImageButton("AddEntryPoint", "add.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("RemoveEntryPoint", "remove.gif") + "<BR>" +
			NdHTMLFormItem.writeImageButton("OpenEntryPoint", "edit.gif") + "</TD>\n" +
			"</TR>";
	}

	/**
	 * This method creates an HTML string containing the client context
	 * information.
	 * 
	 * @param element
	 *            enabler name used for the list
	 * @param elements
	 *            client context ids
	 * 
	 * @return string containing HTML for displaying list of client contexts.
	 */
	private String buildClientContextIds(String element, String[] elements) {
		return buildStringList(elements, "ClientContextIDs", "ID", element, element);

	}

	/**
	 * This method builds the Enabler row for passed-in enablerName.
	 * 
	 * @param enablerName
	 *            name of the enabler.
	 * @param ndUserServiceConfig
	 *            service to build the row for.
	 * @return String containing HTML for displaying a row in the HTML
	 *         configuration with current enabler properties for this service.
	 */
	private String buildEnablerRow(String enablerName, NdUIUserService ndUserServiceConfig) {
		String enablerString = new String();

		int contextCount = 0, unspecifiedContextCount = 0;
		
		String[] elements = new String[0];

		// The enabler is enabled when the service has one under this name
		NdClientContextEventsEnabler tempEnabler = ndUserServiceConfig.getEnabler(enablerName);

	    boolean enablerEnabled = tempEnabler == null ? false : true;
    	boolean specifyClientContext = ndUserServiceConfig.isEnablerChecked(enablerName);
	    
	    if (enablerEnabled) {
			elements = tempEnabler.getClientContextId();
	    }

		enablerString =
			"\n<TR><TH ALIGN=\"LEFT\">" + enablerName + "</TH>" +
				"<TD><A HREF=\"/definitions.html#Disabled\"" + " TARGET=\"definitions\" STYLE=\"text-decoration: none\">" + NdStrings.get("Disabled") + "</A>" +
			NdHTMLFormItem.writeRadioButton("sessionEnabled_" + enablerName, "disabled", !enablerEnabled) + "</TD>" +
				"<TD><A HREF=\"/definitions.html#Enabled\"" + " TARGET=\"definitions\" STYLE=\"text-decoration: none\">" + NdStrings.get("Enabled") + "</A>" +
			NdHTMLFormItem.writeRadioButton("sessionEnabled_" + enablerName, "enabled", enablerEnabled) + "</TD>" +
			"<TD><A HREF=\"/definitions.html#ForSpecificContextIDs\"" + " TARGET=\"definitions\" STYLE=\"text-decoration: none\">" + NdStrings.get("ForSpecificContextIDs") + "</A>" +
			NdHTMLFormItem.writeActiveCheckbox("specifyContext_" + enablerName, "checked", specifyClientContext, "reSubmitForm(document.serviceForm,'session')") + "</TD></TR>";
		
		if (specifyClientContext == true) {
			enablerString = 
				enablerString + buildClientContextIds(enablerName, elements);
		}
		
		return enablerString;
	}

	/**
	 * This method builds the enabler rows corresponding to whether or not the
	 * enablers are enabled for the service.
	 * 
	 * @param serviceConfig
	 *            user service object
	 * @return String containing HTML for displaying a row in the HTML
	 *         configuration for current enabler properties for this service.
	 */
	private String buildEnablerRows(NdUIUserService serviceConfig) {
		String buildString = new String();
		
		int i;
		
		// one row for each of the first 11 enabler names
		for (i = 0; i < 11; i++) {
			buildString = buildString + buildEnablerRow(NdConfigWizConstants.ENABLER_NAMES[i], serviceConfig);
		}
		
		return buildString;
	}

	/**
	 * This method builds the html string of the deployment type. If the
	 * service already has entry points, the deployment type is shown as
	 * fixed text; otherwise a select field is used.
	 * 
	 * @param serviceForm
	 *            current service form
	 * @return html string of service context information
	 */
	private String buildContextSelect(NdUIUserService serviceForm) {
		String contextSelect = "";

		if (serviceForm.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig() != null
			&& serviceForm.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig().length != 0) {
			// Entry points exist. Don't allow user to change this field.
			contextSelect =
				NdHTMLFormItem.writeTableFormItem("DeploymentType", 
					NdStrings.get(serviceForm.getUIContext()))
					+
				NdHTMLFormItem.writeHidden("context", serviceForm.getUIContext());
		} else {
			// No entry points yet; let the user choose.
			contextSelect = NdHTMLFormItem.writeTableSelect("DeploymentType", "context", serviceForm
	                .getUIContext(),
	                NdConfigWizConstants.CONTEXT_CHOICES);
		}

		return contextSelect;
	}
	
	/**
	 * This method builds the project loader class row, shown only for the
	 * third rule project type.
	 */
	private String buildProjectLoaderRow(NdUIUserService serviceForm, String projectType) {
		String projectLoaderRow = "";
		String projectLoaderClass = "";

		if (NdConfigWizConstants.RULE_PROJECT_TYPE_CHOICES[2].equals(projectType)) {
			projectLoaderClass = 
					NdHTMLFormItem.writeTableText("RuleProjectLoaderClass", "projectLoaderClass", 
					serviceForm.getProjectClass());
			projectLoaderRow = projectLoaderClass;
		}

		return projectLoaderRow;
	}
	
	/**
	 * This method builds the service Web configuration page for serviceForm
	 * using the parameters from serviceForm.
	 * 
	 * @param serviceForm
	 *            current service form
	 * @return html service string
	 */
	private String buildServiceForm(NdUISession session, NdUIUserService serviceForm) {
		String serviceName = serviceForm.getName();
		String initNumRuleAgents = Integer.toString(serviceForm.getNumAgents());
		String project = serviceForm.getProject();
		String projectType = serviceForm.getProjectType();
		String uiRecyclePolicy = serviceForm.getUIRecyclePolicy();
		String serviceMatch = serviceForm.getName();
		boolean isMultiContext = serviceForm.isMultiContext();

		return
			// Services name
			"\n" + NdHTMLFormItem.writeHidden("serviceName", serviceMatch) +
				NdHTMLFormItem.writeTableText("RuleServiceName", "name", serviceName) +

			// Initial # advisor rule agents
			NdHTMLFormItem.writeTableText("InitialNumberRuleAgents", "ruleAgents", initNumRuleAgents, 10) +

			// Advisor rule project
			NdHTMLFormItem.writeTableText("AdvisorRuleProject", "projectFile", project) +
			
			// Rule Project Loader Class
			buildProjectLoaderRow(serviceForm, projectType) + 
			
			// Rule project type selection
			NdHTMLFormItem.writeTableSelect("ProjectType", "projectType", projectType, NdConfigWizConstants.RULE_PROJECT_TYPE_CHOICES, "document.serviceForm.submit()") + 
			
			// Multi-context
			NdHTMLFormItem.writeTableCheckbox("MultiContext", "multiContext", "isMultiContext", isMultiContext) + 
			
			// Recycle policy
			NdHTMLFormItem.writeTableSelect("RecyclePolicy", "recycle", uiRecyclePolicy, NdConfigWizConstants.RECYCLE_CHOICES) + 
			
			// Client contexts
			buildContextSelect(serviceForm) + 
			
			// Committed entry points
			buildEntryPointsRow(serviceForm) + "";
	}

	/**
	 * This method generates the session-specific part of the service Web form.
	 * The content depends on the server type of the session's user server.
	 * 
	 * @param session
	 *            current client session on the server
	 * @param serviceForm
	 *            current service form
	 * @return html formatted string of service info
	 */
	private String buildServiceFormSession(NdUISession session, NdUIUserService serviceForm) {
		String serviceString = new String();
		
		String maximumIterations = Integer.toString(0);
		maximumIterations = Integer.toString(((NdDeployServiceClientContextFactory) serviceForm.getDeployRulesServiceClientContextFactory())
		        .getMaxServiceInvocationCount());

		if (session.getUserServer().getUIServerType().equals(NdConfigWizConstants.SERVER_TYPES[0])) {
			serviceString =
				serviceString + NdHTMLFormItem.writeTableText("MaximumIterations", "maxInvocationCount", maximumIterations, 10);
		} else if (session.getUserServer().getUIServerType().equals(NdConfigWizConstants.SERVER_TYPES[1])) {
			serviceString = serviceString + buildEnablerRows(serviceForm);
		}
		
		return serviceString;
	}

	/**
	 * This method builds the control panel for the service Web configuration
	 * page. The control panel has an Ok button.
	 * 
	 * @return html string for the control panel
	 */
	private String buildServiceControlPanel(NdUIUserService ndService) {
		return "\n" +
			"<TABLE ALIGN=\"CENTER\">\n" +
				"<TR>\n" +
				"<TD></TD>\n" +
				"<TD>" + NdHTMLFormItem.writeSubmit("ok", NdStrings.get("Ok")) + "</TD>\n" +
			"</TR>\n" +
			"</TABLE>";
	}

	/**
	 * This method displays the services Web configuration page for
	 * serviceConfig.
	 * 
	 * @param out
	 *            printwriter to write html info to
	 * @param session
	 *            current client session on the server
	 */
	private synchronized void writePage(PrintWriter out, NdUISession session, NdUIUserService serviceConfig, String serviceName) throws IOException {
		// Increment the page number
		session.incrementPageNumber();

		// Prepare the pieces to be inserted into the template
		String serviceControlPanel = buildServiceControlPanel(serviceConfig);

		// Insert pieces into the template
		template.replaceFragment("<!-- $$ServerName$$ -->", escapeHtml(session.getUserServer().getName()));
		template.replaceFragment("<!-- $$ServiceForm$$ -->", buildServiceForm(session, serviceConfig));
		template.replaceFragment("<!-- $$ServiceFormSession$$ -->", buildServiceFormSession(session, serviceConfig));
		template.replaceFragment("<!-- $$PageNumber$$ -->", Integer.toString(session.getPageNumber()));
		template.replaceFragment("<!-- $$ServiceControlPanel$$ -->", serviceControlPanel);
		template.replaceFragment("<!-- $$SessionId$$ -->", session.getSessionId());
		template.replaceFragment("<!-- $$ServiceNumber$$ -->", escapeHtml(serviceName));
		
		// Print the page
		template.print(out);
	}

	/**
	 * This method generates a servlet configuration page.
	 * 
	 * @param response
	 *            working servlet response
	 * @param session
	 *            current client session on the server
	 * @param ndServiceConfig
	 *            user service object for the service being configured
	 */
	public void genPage(HttpServletResponse response, NdUISession session, NdUIUserService ndServiceConfig) throws ServletException, IOException {
		String bodyParam;

		// Set the desired response type
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();

		bodyParam = ndServiceConfig.getProject();
		if (bodyParam == null) {
			bodyParam = "";
		}

		String title = NdStrings.get("AdvisorRuleServiceConfiguration");

		sendHeader(out, title, bodyParam);
		writePage(out, session, ndServiceConfig, "");
		sendFooter(out);

		out.close();
	}

	/**
	 * This method generates the services configuration page.
	 * 
	 * @param response
	 *            working servlet response
	 * @param session
	 *            current client session on the server
	 * @param clientConfig
	 *            user service object for the service being configured
	 * @param serviceName
	 *            number of the service
	 */
	public void genPage(HttpServletResponse response, NdUISession session, NdUIUserService clientConfig, int serviceName) throws ServletException, IOException {
		String bodyParam;
		String serviceNameStr;
		
		// Set the desired response type
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();

		if (clientConfig == null) {
			bodyParam = "";
		} else {
			bodyParam = clientConfig.getProject();
		}

		serviceNameStr = Integer.toString(serviceName);
		String title = NdStrings.get("AdvisorRuleServiceConfiguration");

		sendHeader(out, title, bodyParam );
		writePage(out, session, clientConfig, serviceNameStr );
		sendFooter(out);

		out.close();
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
	 * This method is a private helper method for printing to stderr that we
	 * occassionally use to help with debugging.
	 * 
	 * @param errors
	 *            string containing errors
	 * @param desc
	 *            string containing the description of errors
	 */
	private void printErrors(String[] errors, String desc) {
		if (desc != null) {
			System.err.println("** " + desc);
		}
		
		for (int i = 0; i < errors.length; i++) {
			System.err.println("\t** " + errors[i]);
		}
	}
}
