package com.quarilix.server.util.servlets.http.html;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

/**
 * A file-based template manager. Given a template file, the
 * user can replace fragments within the template, and print
 * or write the template to an output stream (such as a HTTP
 * response).
 *
 * <p>The template should contain HTML code. You can then replace
 * text fragments within the original source as desired, embed
 * output at will, and print it to a response stream.
 * As an example:
 *
 * <pre>
 *      NdHtmlTemplate template =
 *          new NdHtmlTemplate("/classes/com/foo/Example.html");
 *      ...
 *      template.replaceFragment("FRAGMENT-1", "[Fragment 1 Value]");
 * </pre>
 *
 */
public class NdHtmlTemplate {

    /** Mapping to the file object. */
    private TemplateFile file;


    /**
     * Creates a new template instance.
     *
     * @param sPath
     *      System path to the template.
     */
    public NdHtmlTemplate(String sPath) {

        // Only the path is stored here; the file is first read by the first replaceFragment, write or print call.
        file = new TemplateFile(sPath);
    }


    /**
     * Replaces/sets the value of the fragment in the template. For
     * this method to return <code>true</code> fragment names must first
     * be inserted into the template.  Remember that fragments are
     * text strings (and therefore may be statically found with normal
     * string search methods).
     *
     * For example:
     *
     * <pre>
     *      NdHtmlTemplate template =
     *          new NdHtmlTemplate("/classes/.../my.tam");
     *      template.replaceFragment("FRAGMENT-ONE", "[Fragment One Value]");
     *      template.replaceFragment("FRAGMENT-TWO", "[Fragment Two Value]");
     *      template.write(out);
     *      ...
     * </pre>
     *
     * You'll want to make sure each fragment name is unique.
     * Only the first occurrence of a fragment name within the
     * template is replaced.
     *
     * @param sFindWhat
     *      Fragment name within the template.
     *
     * @param sReplaceWith
     *      New value for the fragment.
     *
     * @return
     *      Returns <code>true</code> if the fragment value has been
     *      found and replaced; returns <code>false</code> if the
     *      fragment name was not found within the current template.
     */
    public boolean replaceFragment(String sFindWhat, String sReplaceWith) {

        // If the file's modification time has changed since it was last read, it is reloaded
        // first, which discards every fragment value set before.
        return this.file.replaceFragment(sFindWhat, sReplaceWith);
    }


    /**
     * Outputs the genrated HTML to the specified output stream.
     *
     * @param out
     *      Output stream to which the HTML is written.
     *
     * @throws IOException
     *      Thrown if JSP IO errors occur.
     */
    public void write(OutputStream out) throws IOException {

        // Each fragment is encoded with the platform default charset. The file is not checked for
        // changes, so output reflects the last load.
        this.file.write(out);
    }


    /**
     * Prints generated HTML to the specified servlet output stream.
     *
     * @param out
     *      JSP stream to which the generated HTML is written.
     *
     * @throws IOException
     *      Thrown if JSP IO errors occur.
     */
    public void print(ServletOutputStream out) throws IOException {

        // The file is not checked for changes here; output reflects the last load.
        this.file.print(out);
    }


    /**
     * Prints the generated HTML tothe specified servlet writer.
     *
     * @param writer
     *      Servlet character writer to which the generated HTML is
     *      written.
     */
    public void print(PrintWriter writer) {

        // Characters are passed to the writer unencoded, so the writer's own charset applies.
        this.file.print(writer);
    }

}
