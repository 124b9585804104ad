/*
 * Serves as the base for the wizard's page templates. It loads shared header and footer templates
 * from paths given in the servlet properties and fills their markers when printing. It also builds
 * table rows that pair a multi-line select list with move, add, remove and set buttons. Subclasses
 * write a page by calling sendHeader, then writing their own content, then calling sendFooter on
 * the same writer.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.server.util.servlets.http.html.NdHtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * This is a generic class to support our wizard template code. 
 */
public class NdConfigWizHTMLTemplate implements NdConfigWizConstants
{

	/** Defines the default size of any text input boxes drawn on the screen. */
	private static final int DEFAULT_TEXT_SIZE = 46;
	
	private NdHtmlTemplate headerTemplate;
	private NdHtmlTemplate footerTemplate;

	public NdConfigWizHTMLTemplate( String rootPath, Properties servletProperties )
	{
		// Each template path is rootPath joined directly with its property value, so rootPath must
		// end with any separator the value lacks.
		headerTemplate = new NdHtmlTemplate( rootPath + servletProperties.get( "servletHTMLheader" ) );
		footerTemplate = new NdHtmlTemplate( rootPath + servletProperties.get( "servletHTMLfooter" ) );
	}	
	
	protected String buildStringList( String[] itemList, String entityName, String prompt, String varSuffix, String textSuffix )
	{
		// -1 tells the full overload to use DEFAULT_TEXT_SIZE.
		return buildStringList( itemList, entityName, prompt, varSuffix, textSuffix, -1 );
	}
	
	protected String buildStringList(
		String[] itemList,
		String entityName,
		String prompt,
		String varSuffix,
		String textSuffix,
		int size )
	{
		// Any size of zero or less falls back to 46.
		int useSize = size > 0 ? size : DEFAULT_TEXT_SIZE;
		String selectTag = null;

		if ( itemList == null )
		{
			// A null list is treated as empty, which leaves selectTag null so no item is
			// preselected.
			itemList = new String[0];
		}
		if ( itemList.length > 0 )
		{
			selectTag = itemList[0];
		}
		
		// A non-empty suffix gets a leading underscore, so "args" yields control names like
		// "entity_args" and "MoveUp_args", while an empty suffix leaves "entity" and "MoveUp"
		// bare; null suffixes are not accepted here.
		if ( varSuffix.length() > 0 )
		{
			varSuffix = "_" + varSuffix;
		}
		if ( textSuffix.length() > 0 )
		{
			textSuffix = "_" + textSuffix;
		}
		
		// entityName is used both as the anchor into definitions.html and as the NdStrings key for
		// the label. The select's onchange handler refers to document.serviceForm.newentry plus
		// textSuffix, so the page must contain a form named serviceForm, and textSuffix must match
		// the text box written below.
		return		"<TR>\n"+
					"<TH ALIGN=\"RIGHT\" VALIGN=\"TOP\"><A HREF=\"/definitions.html#"+
					entityName+
					"\"" +
					" TARGET=\"definitions\" STYLE=\"text-decoration: none\">"+
					NdStrings.get(entityName)+
					"</A></TH>\n"+
					"<TD COLSPAN=\"3\">"+
					"\n<TABLE>\n"+
					"<TR>\n"+
					"<TD COLSPAN=\"2\">"+
					NdHTMLFormItem.writeMultilineSelect( "entity"+varSuffix, selectTag, itemList,
														"editText(this, document.serviceForm.newentry"+textSuffix+")" ) +
					"</TD>\n"+
					"<TD>"+
					NdHTMLFormItem.writeImageButton( "MoveUp"+varSuffix, "up.gif" ) + "<BR>" +
					NdHTMLFormItem.writeImageButton( "MoveDown"+varSuffix, "down.gif" ) + "<BR>" + 
					NdHTMLFormItem.writeImageButton( "AddEntity"+varSuffix, "plus.gif" ) + "<BR>"+
					NdHTMLFormItem.writeImageButton( "RemoveEntity"+varSuffix, "remove.gif" ) +
					"</TD>\n"+
					"</TR>\n"+
					"<TR>"+
					"\n<TD>"+
					NdStrings.get(prompt)+
					"</TD><TD>"+
					NdHTMLFormItem.writeText( "newentry"+textSuffix, "", useSize ) +
					"</TD><TD>"+
					NdHTMLFormItem.writeImageButton( "SetSelection"+varSuffix, "set.gif" ) +
					"</TD>\n"+
					"</TR>\n"+
					"</TABLE>"+
				 	"</TD>\n"+
					"</TR>"
					;
	}

	/**
	 * Fills the two form-name markers and the service file name marker, then prints; synchronized
	 * so concurrent requests do not mix values in the shared header template.
	 */
	public synchronized void sendHeader( PrintWriter out, String formName, String filename ) throws ServletException, IOException
	{
		headerTemplate.replaceFragment( "<!-- $$FormName1$$ -->" , formName );
		headerTemplate.replaceFragment( "<!-- $$FormName2$$ -->" , formName );
		headerTemplate.replaceFragment( "<!-- $$ServiceFileName$$ -->", filename );
		headerTemplate.print( out );		
	}

	public synchronized void sendFooter( PrintWriter out ) throws ServletException, IOException
	{
		footerTemplate.replaceFragment( "<really long tag that doesn't exist>" , "nothing" );		
		footerTemplate.print( out );
	}
	
}
