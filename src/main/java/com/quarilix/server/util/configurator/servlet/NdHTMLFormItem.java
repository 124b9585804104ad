package com.quarilix.server.util.configurator.servlet;

/**
 * A collection of utilities for writing HTML form elements
 */
public class NdHTMLFormItem
{
	/**
	 * Used whenever writeText gets a negative size.
	 */
	private static final int DEFAULT_TEXT_SIZE = 58;
	
	/**
	 * The multiline select emits both a WIDTH attribute of 470 and a CSS width of 425px.
	 */
	private static final int
		MULTILINE_SELECT_WIDTH = 470;

	private static final int
		MULTILINE_SELECT_STYLE_WIDTH = 425;
		

	/**
	 * Utility for building options for an HTML select element
	 * The label for each option is looked up in the string resources 
	 * This one is for default names like Collect
	 *
	 * @param selected The currently selected option
	 * @param values The element options
	 * @return The HTML for the options
	 */
	private static String buildOptionsWithLabels(String selected, String[] values)
	{
		// A null selection becomes empty so equals below cannot throw; values itself must not be
		// null.
		if (selected == null)
			selected = "";

		String ret = "";

		// An empty array yields one blank OPTION rather than an empty SELECT.
		if (values.length > 0) {		
    		for (int i=0; i<values.length; i++) {
			    ret += "\n<OPTION VALUE=\"" + htmlify(values[i]) + "\"";
			    // The match is exact and on the raw value. For example, selected Events with
			    // values Polling, Events marks only the second. The shown text goes through
			    // NdStrings.get, not htmlify.
			    ret += ((selected.equals(values[i])
							?
						" SELECTED>" + NdStrings.get(values[i])
							:
						">" + NdStrings.get(values[i]))  );
    	    }
		} else 
			ret = "\n<OPTION>";

		return ret;
	}
	
	/**
	 * Utility for building options for an HTML select element
	 *
	 * @param selected The currently selected option
	 * @param values The element options
	 * @return The HTML for the options
	 */
	private static String buildOptionsWithValues(String selected, String[] values)
	{
		if (selected == null)
			selected = "";

		String ret = "";

		if (values.length > 0) {		
    		for (int i=0; i<values.length; i++) {
			    ret += "\n<OPTION VALUE=\"" + htmlify(values[i]) + "\"";
			    // Unlike buildOptionsWithLabels, the shown text is the escaped value itself.
			    ret += ((selected.equals(values[i])
							?
						" SELECTED>" + htmlify(values[i])
							:
						 ">" +  htmlify(values[i]))  );
    	    }
		} else
			ret = "\n<OPTION>";
		return ret;
	}

	/**
	 * Utility for creating an HTML table form item.
	 * @param label The name of the item
	 * @param item The element
	 * @return HTML string for the item
	*/
	public static String writeTableFormItem(String label, String item)
	{
		// label is both the anchor in /definitions.html and the argument to NdStrings.get.
		// item is inserted as already-built HTML.
		return "\n<TR>\n<TH ALIGN=\"RIGHT\"><A HREF=\"/definitions.html#" +
			label +
			"\" TARGET=\"definitions\" STYLE=\"text-decoration: none\">" +
			NdStrings.get(label) + "</A></TH>" +
			"\n<TD>" + item + "</TD>\n</TR>";
	}
	
	/**
	 * Utility for making a string HTML-literal.  Replaces '<', '>', '&',
	 * '"' with their corresponding escape sequence.
	 * @param s 	The string to replace
	 * @return 		The string with the HTML-encodings
	 */
	public static String htmlify(String s)
	{
		StringBuffer buf = new StringBuffer();
		char c;
		int i;
		
		// A null input gives an empty string.
		int len = s != null? s.length(): 0;
		for (i=0; i<len; i++) {
			c = s.charAt(i);
			
			// Each input char is visited once, so an existing &amp; becomes &amp;amp; rather than
			// being kept. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Single quotes
			// pass through, so the output fits text and double-quoted attributes.
			switch (c)  {
			case '<':	// &lt;
				buf.append("&lt;");
				break;
			case '>':	// &gt;
				buf.append("&gt;");
				break;
			case '&':	// &amp;
				buf.append("&amp;");
				break;
			case '"':	// &quot;
				buf.append("&quot;");
				break;
			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Utility for creating an HTML checkbox form item.
	 * @param name 		The name to use for the checkbox
	 * @param initVal 	The value to send with the checkbox
	 * @param checked 	If true, checked is initially shown
	 * @return HTML string for the checkbox
	 */
	public static String writeCheckbox(String name, String initVal, boolean checked)
	{
		// name and initVal are inserted without htmlify, so they must not contain a double quote.
		return "<INPUT TYPE=\"CHECKBOX\" NAME=\"" + name + "\" VALUE=\"" +
/* initVal */			initVal + "\"" + (checked? " CHECKED": "") + ">";
	}
	
	/**
	 * Utility for creating an HTML checkbox form item.
	 * @param name 		The name to use for the checkbox
	 * @param initVal 	The value to send with the checkbox
	 * @param checked 	If true, checked is initially shown
	 * @param method The method to call when it changes state
	 * @return HTML string for the checkbox
	 */
	public static String writeActiveCheckbox(String name, String initVal, boolean checked, String method)
	{
		// method goes inside a double-quoted onClick, so its own strings must use single quotes,
		// as the reSubmitForm calls do.
		return "<INPUT TYPE=\"CHECKBOX\" NAME=\"" + name + "\" VALUE=\"" +
/* initVal */			initVal + "\"" + (checked? " CHECKED": "") + " onClick=\"" + method + "\"" + ">";
	}
	
	/**
	 * Utility for creating an HTML radio form item.
	 * @param name 		The name to use for the radio button group
	 * @param initVal 	The value to send with the checkbox
	 * @param checked 	If true, checked is initially shown
	 * @return HTML string for the checkbox
	 */
	public static String writeRadioButton(String name, String initVal, boolean checked)
	{
		return "<INPUT TYPE=\"RADIO\" NAME=\"" + name + "\" VALUE=\"" +
/* initVal */			initVal + "\"" + (checked? " CHECKED": "") + ">";
	}
	
	/**
	 * Utility for creating an HTML radio form item.
	 * @param name 		The name to use for the radio button group
	 * @param initVal 	The value to send with the checkbox
	 * @param checked 	If true, checked is initially shown
	 * @param method The method to call when it changes state
	 * @return HTML string for the checkbox
	 */
	public static String writeActiveRadioButton(String name, String initVal, boolean checked, String method)
	{
		// method goes inside a double-quoted onClick, so its own strings must use single quotes.
		return "<INPUT TYPE=\"RADIO\" NAME=\"" + name + "\" VALUE=\"" +
/* initVal */			initVal + "\"" + (checked? " CHECKED": "") + " onClick=\"" + method + "\"" + ">";
	}
	

	/**
	 * Utility for creating an HTML submit button form item.
	 * @param name 		The name to use for the button
	 * @param label 	The label on the button
	 * @return HTML string for the button
	 */
	public static String writeSubmit(String name, String label)
	{
		// label is not escaped here, unlike the value in writeText.
		return "<INPUT TYPE=\"SUBMIT\" NAME=\"" + name + "\" VALUE=\"" +
/*label*/			label + "\">";
	}
	
	/**
	 * Create an HTML text field.  Set the size to NdHTMLFormItem.DEFAULT_TEXT_SIZE, 
	 * which is usually enough to hold most values.
	 *
	 * @param name 		The name of the field
	 * @param initVal 	The default value for the field
	 * @return HTML string for the text field
	 */
	public static String writeText(String name, String initVal)
	{
		return writeText(name, initVal, -1);
	}
	
	/**
	 * Create an HTML text field.  A negative size selects
	 * NdHTMLFormItem.DEFAULT_TEXT_SIZE.
	 *
	 * @param name The name of the field
	 * @param initVal The default value for the field
	 * @param initSize The size of the field
	 * @return HTML string for the text field
	 */

	public static String writeText(String name, String initVal, int initSize)
	{
		// null gives an empty value. A size of zero is kept as SIZE="0"; only negatives take the
		// default.
		if (initVal == null)
			initVal = "";

		if (initSize < 0)
			initSize = DEFAULT_TEXT_SIZE;

		return "<INPUT TYPE=\"TEXT\" NAME=\"" + name + "\"" + " VALUE=\"" +
/*initVal*/ htmlify(initVal) + "\"" + " SIZE=\"" +
/*initSize*/ initSize + "\">";
	}

	/**
	 * Create an HTML hidden field.
	 * @param name 	The name of the field
	 * @param initVal 	The value for the field
	 * @return 		HTML string for the text field
	 */
	public static String writeHidden(String name, String initVal)
	{
		// A null initVal gives an empty value through htmlify.
		return "<INPUT TYPE=\"HIDDEN\" NAME=\"" + name + "\" VALUE=\"" +
/*initVal*/ htmlify(initVal) + "\">";
	}

	/**
	 * Create an HTML file field.
	 * @param name 	The name of the field
	 * @return 		HTML string for the file field
	 */
	public static String writeFile(String name)
	{
		return "<INPUT TYPE=\"FILE\" NAME=\"" + name + "\">";
	}

	/**
	 * Create an HTML select element.  The options may look like two possible formats:
	 * <br>
	 * <pre>
	 *									// selected, options, method
	 *	<SELECT NAME="collectMechanism" >
	 *		<OPTION SELECTED>Polling
	 *		<OPTION VALUE="Events" >Events
	 *	</SELECT>
	 * </pre><br>
	 * or<br>
	 * <pre>
	 *	<SELECT onChange="reSubmitForm(document.entryPointForm, 'engine')" NAME="engineName" >
	 *		<OPTION SELECTED>Talk to engine directly
	 *		<OPTION VALUE="Factory" >Talk to factory
	 *	</SELECT>
	 * </pre><br>
	 *
	 * @param name The name of the field
	 * @param selectedVal The default selection for the field
	 * @param options An array of the values to put in the menu
	 * @return HTML string for the text field
	 */	
	public static String writeSelect(String name, String selectedVal, String[] options)
	{
		return "<SELECT NAME=\"" + name + "\">" +
 			buildOptionsWithLabels(selectedVal, options) +		
			"\n</SELECT>";
	}
	
	/**
	 * Create an HTML select element.  The options may look like two possible formats:
	 * <br>
	 * <pre>
	 *									// selected, options, method
	 *	<SELECT NAME="collectMechanism" >
	 *		<OPTION SELECTED>Polling
	 *		<OPTION VALUE="Events" >Events
	 *	</SELECT>
	 * </pre><br>
	 * or<br>
	 * <pre>
	 *	<SELECT onChange="reSubmitForm(document.entryPointForm, 'engine')" NAME="engineName" >
	 *		<OPTION SELECTED>Talk to engine directly
	 *		<OPTION VALUE="Factory" >Talk to factory
	 *	</SELECT>
	 * </pre><br>
	 *
	 * @param name The name of the field
	 * @param selectedVal The default selection for the field
	 * @param options An array of the values to put in the menu
	 * @param method The method to invoke when the selection changes.
	 * @return HTML string for the text field
	 */
	public static String writeSelect(String name, String selectedVal, String[] options, String method)
	{
		return "<SELECT onChange=\"" + method + "\" NAME=\"" + name + "\">" +
 			buildOptionsWithLabels(selectedVal, options) +		
			"\n</SELECT>";
	}
	
	/**
	 * Create an HTML select element.  The options may look like two possible formats:
	 * <br>
	 * <pre>
	 *									// selected, options, method
	 *	<SELECT SIZE="5" >
	 *		<OPTION SELECTED>Polling
	 *		<OPTION  >Events
	 *	</SELECT>
	 * </pre><br>
	 * or<br>
	 * <pre>
	 *	<SELECT onChange="reSubmitForm(document.entryPointForm, 'engine')" NAME="engineName" >
	 *		<OPTION SELECTED>Talk to engine directly
	 *		<OPTION VALUE="Factory" >Talk to factory
	 *	</SELECT>
	 * </pre><br>
	 *
	 * @param name The name of the field
	 * @param selectedVal The default selection for the field
	 * @param options An array of the values to put in the menu
	 * @return HTML string for the text field
	 */
	public static String writeMultilineSelect(String name, String selectedVal, String[] options)
	{
		// SIZE 5 shows five rows. The options show escaped values rather than text from
		// NdStrings.get.
		return "<SELECT SIZE=\"5\" WIDTH=\"" + MULTILINE_SELECT_WIDTH + "\""
				+ " STYLE=\"WIDTH: " + MULTILINE_SELECT_STYLE_WIDTH + "px\""
				+ " NAME=\"" + name + "\">" +
 			buildOptionsWithValues(selectedVal, options) +		
			"\n</SELECT>";
	}
	
	/**
	 * Create an HTML select element.  The options may look like two possible formats:
	 * <br>
	 * <pre>
	 *									// selected, options, method
	 *	<SELECT SIZE="5" >
	 *		<OPTION SELECTED>Polling
	 *		<OPTION  >Events
	 *	</SELECT>
	 * </pre><br>
	 * or<br>
	 * <pre>
	 *	<SELECT onChange="reSubmitForm(document.entryPointForm, 'engine')" NAME="engineName" >
	 *		<OPTION SELECTED>Talk to engine directly
	 *		<OPTION VALUE="Factory" >Talk to factory
	 *	</SELECT>
	 * </pre><br>
	 *
	 * @param name The name of the field
	 * @param selectedVal The default selection for the field
	 * @param options An array of the values to put in the menu
	 * @param method The method to invoke when the selection changes.
	 * @return HTML string for the text field
	 */
	public static String writeMultilineSelect(String name, String selectedVal, String[] options, String method)
	{
		return "<SELECT SIZE=\"5\" WIDTH=\"" + MULTILINE_SELECT_WIDTH + "\""
				+ " STYLE=\"WIDTH: " + MULTILINE_SELECT_STYLE_WIDTH + "px\" "
				+ "\nonChange=\"" + method + "\""
				+ " NAME=\"" + name + "\">" +
 			buildOptionsWithValues(selectedVal, options) +		
			"\n</SELECT>";
	}
		
	/**
	* HTML Table-based formatters
	*/
	
	/**
	 * Create an HTML checkox in the standard form row.
	 */
	public static String writeTableCheckbox(String name, String colName, String initVal, boolean checked)
	{
			return writeTableFormItem(name, writeCheckbox(colName, initVal, checked));
	}
	
	/**
	 * Create an HTML text field in the standard form row.
	 */
	public static String writeTableText(String label, String name, String initVal)
	{
		// -1 selects DEFAULT_TEXT_SIZE, 58 columns.
		return writeTableText(label, name, initVal, -1);
	}
	
	/**
	 * Create an HTML text field in the standard form row.
	 */
	public static String writeTableText(String label, String name, String initVal, int size)
	{
		return writeTableFormItem(label, writeText(name, initVal, size));
	}
	
	/**
	 * Create an HTML file field in the standard form row.
	 */
	public static String writeTableFile(String label, String name, String initVal)
	{
		String item = writeFile(name);
		// The current file line is added only for a non-empty name.
		if (initVal != null && initVal.length() > 0)
			item += "\n<BR><FONT SIZE=\"-1\">Current File: " +
/*initVal*/		htmlify(initVal) + "</FONT>";

		return writeTableFormItem(label, item);
	}

	/**
	 * Create an HTML select element in the standard form row.
	 */
	public static String writeTableSelect(String label, String name, String initVal, String[] options)
	{
		return writeTableFormItem(label,
			writeSelect(name, initVal, options));
	}
	
	/**
	 * Create an HTML select element in the standard form row.
	 */
	public static String writeTableSelect(String label, String name,
		String selectedVal, String[] options, String method)
	{
		return writeTableFormItem(label,
			writeSelect(name, selectedVal, options, method));
	}


	/** 
	 * Write an image button.
	 * @param name The name to send with the button
	 * @param label The image file for the button
	 */
	public static String writeImageButton(String name, String label)
	{
		// label names a file under /images/, drawn at a fixed 16 by 16.
		return "\n<INPUT TYPE=\"IMAGE\" NAME=\"" + 
/* name */	name + "\"" + " SRC=\"/images/" +
/* label */    label + "\" height=16 width=16 border=0>"; 
	}

	/**
	 * Write an image link that runs a script when clicked instead of submitting.
	 */
	public static String writeFauxImageButton(
			   String onClick, String image, String imageName, 
			   String altTitle)
	{
	    return "\n<a href=\"javascript:void(0)\"\nonClick=\"" + onClick +
                   "\"" + ">" + "\n<IMG name=\"" + imageName + "\" SRC=\"/images/" +
                    image + "\" height=16 width=16 border=0 ALT=\"" + 
		 	altTitle + "\"></a>"; 
	}
	
}
