package com.quarilix.server.util.servlets.http.html;

import com.quarilix.util.NdBaseObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

/**
 * Data structure mapping to template files.
 *
 */
class TemplateFile {

    /** Template file path. */
    private String sPath;

    /** Date of last modification for the file. */
    private long lastModifiedByDate;

    /** Raw file contents. */
    private String sSourceCode;

    /** Vector of template fragments. */
    private Vector fragmentVector;

    /** Mapping between fragment names and fragment objects. */
    private Hashtable mappings;


    /**
     * Creates a new template file instance for the given path.
     *
     * @param sPathIn
     *      Path to the file.
     */
    TemplateFile(String sPathIn) {

        // Nothing is read yet. With both content fields null, hasContent is false, so the first
        // replaceFragment triggers a load.
        this.sPath = sPathIn;
        this.sSourceCode = null;
        this.fragmentVector = null;
    }


    /**
     * Returns <code>true</code> if the file mapped by this instance
     * has a file source and/or fragments loaded.
     *
     * @return
     *      Returns <code>true</code> if the file mapped by this instance
     *      has a file source and/or fragments loaded.
     */
    private boolean hasContent() {

        // After load, sSourceCode is always non-null, even on failure. So this is true from the
        // first load until clear.
        return (this.sSourceCode != null || this.fragmentVector != null);
    }


    /**
     * Returns <code>true</code> if the mapped file has been modified since
     * the last time it was loaded.
     *
     * @return
     *      Returns <code>true</code> if the mapped file has been modified.
     */
    private boolean isModified() {

        // Before anything is loaded there is no timestamp to compare against. The caller's
        // hasContent check triggers the first load instead.
        if (!this.hasContent()) {
            return false;
        }

        // File.lastModified returns 0 for a missing file. A template that was absent at load is
        // therefore reloaded once it appears.
        return (new File(this.sPath).lastModified() != this.lastModifiedByDate);
    }


    /**
     * Clears any previously-read file.
     */
    private void clear() {

        if (this.fragmentVector != null) {
            this.fragmentVector.removeAllElements();
        }

        if (this.mappings != null) {
            this.mappings.clear();
        }

        // Nulling the fields makes hasContent false again, so no fragment or mapping from the old
        // text survives a reload.
        this.fragmentVector = null;
        this.mappings = null;
        this.sSourceCode = null;
    }


    /**
     * Loads the mapped template file into memory.
     */
    private void load() {

        this.clear();

        // The timestamp is taken before reading. A change made during the read therefore differs
        // from it and forces another reload on the next call.
        this.lastModifiedByDate = new File(this.sPath).lastModified();

        FileReader fscr = null;
        BufferedReader br = null;

        try {

            fscr = new FileReader(new File(this.sPath));
            br = new BufferedReader(fscr);

            StringBuffer stb = new StringBuffer();

            String sLine = null;

            // readLine strips line terminators. Every line is rejoined with a single newline, so
            // the text always ends in one and uses only LF endings.
            while (((sLine = br.readLine())) != null) {

                stb.append(sLine).append("\n");
            }

            this.sSourceCode = stb.toString();

        } catch (FileNotFoundException fnfe) {

            // A missing file does not fail the caller. An error page built from the path and the
            // exception becomes the template text instead.
            this.sSourceCode =
                  NdStrings.formatWith3Args("ErrorPage", this.sPath, this.sPath, fnfe)
                + "\n";

        } catch (IOException ioe) {

            this.sSourceCode =
                  NdStrings.formatWith3Args("ErrorPage", this.sPath, this.sPath, ioe)
                + "\n";

        } catch (RuntimeException re) {

            this.sSourceCode =
                  NdStrings.formatWith3Args("ErrorPage", this.sPath, this.sPath, re)
                + "\n";

        } finally {

            // Close failures are swallowed so they cannot replace the error page or the loaded
            // text.
            try {

                if (fscr != null) {
                    fscr.close();
                }

                if (br != null) {
                    br.close();
                }

            } catch (Exception e) {
                // Ignore.
            }
        }
    }


    /**
     * Replaces fragments within the template file with the supplied values.
     *
     * @param sFindWhat
     *      Fragment name inside the template.
     * @param sReplaceWith
     *      Fragment value.
     * @return
     *      Returns <code>true</code> if the fragment has been
     *      found and its value set; returns <code>false</code> if
     *      the fragment name wasn't found.
     */
    synchronized boolean replaceFragment(String sFindWhat, String sReplaceWith) {

        NdBaseObject.advAssert(sFindWhat != null);
        NdBaseObject.advAssert(sReplaceWith != null);

        // A reload rebuilds the text from the file, so fragment names must be replaced again after
        // the file changes.
        if (!this.hasContent() || this.isModified()) {
            this.load();
        }

        // A name already split out is found here, and only its value changes. Repeated calls for
        // one name therefore update a single fragment.
        if (this.mappings != null) {

            TemplateFragment tf = (TemplateFragment) this.mappings.get(sFindWhat);

            if (tf != null) {

                tf.setValue(sReplaceWith);
                return true;
            }
        }

        // Fragments are scanned in order, and the first unnamed one whose current value contains
        // the name is split. Later occurrences stay as plain text.
        if (this.fragmentVector != null) {

            String sFragmentValue = null;
            TemplateFragment tfWork = null;

            for (int seq = 0; seq < this.fragmentVector.size(); seq++) {

                tfWork = (TemplateFragment) this.fragmentVector.elementAt(seq);

                sFragmentValue = tfWork.getValue();

                int iLoc = sFragmentValue.indexOf(sFindWhat);

                if (iLoc == -1 || (this.mappings != null && this.mappings.containsValue(tfWork))) {

                    // Try next segment.
                    continue;
                }

                // Example: value "a FOO b" and name "FOO" give pre "a " and post " b", which
                // become three fragments: "a ", FOO, " b".
                String sPreFragment = sFragmentValue.substring(0, iLoc);
                String sPostFragment = sFragmentValue.substring(iLoc + sFindWhat.length());

                if (sPreFragment.length() > 0) {

                    // Split pieces are copies of the fragment being split, so they keep its name.
                    // Only their text differs.
                    TemplateFragment tfPre = new TemplateFragment(tfWork);
                    tfPre.setValue(sPreFragment);
                    this.fragmentVector.setElementAt(tfPre, seq);
                }

                TemplateFragment tfNew = new TemplateFragment(sFindWhat);
                tfNew.setValue(sReplaceWith);

                // When there is no text before the name, the new fragment takes the split
                // fragment's slot. Otherwise it goes right after the pre piece.
                if (sPreFragment.length() > 0) {
                    this.fragmentVector.insertElementAt(tfNew, seq + 1);
                } else {
                    this.fragmentVector.setElementAt(tfNew, seq);
                }

                if (sPostFragment.length() > 0) {

                    TemplateFragment tfPost = new TemplateFragment(tfWork);
                    tfPost.setValue(sPostFragment);

                    // The post piece always lands directly after the new named fragment. It sits
                    // one slot further on when a pre piece was inserted.
                    if (sPreFragment.length() > 0) {
                        this.fragmentVector.insertElementAt(tfPost, seq + 2);
                    } else {
                        this.fragmentVector.insertElementAt(tfPost, seq + 1);
                    }
                }

                if (this.mappings == null) {
                    this.mappings = new Hashtable();
                }

                this.mappings.put(sFindWhat, tfNew);

                return true;
            }
        }

        // The name is searched in the raw file text while no fragment exists. Empty text before or
        // after it produces no fragment.
        int iIndex = (this.fragmentVector == null) ? this.sSourceCode.indexOf(sFindWhat) : -1;

        if (iIndex != -1) {

            // Pieces are appended in document order: before, named fragment, after.
            if (this.fragmentVector == null) {
                this.fragmentVector = new Vector();
            }

            String sBefore = this.sSourceCode.substring(0, iIndex);
            String sAfter = this.sSourceCode.substring(iIndex + sFindWhat.length());

            if (sBefore.length() > 0) {

                TemplateFragment tf = new TemplateFragment();
                tf.setValue(sBefore);
                this.fragmentVector.addElement(tf);
            }

            TemplateFragment tf = new TemplateFragment(sFindWhat);
            tf.setValue(sReplaceWith);
            this.fragmentVector.addElement(tf);

            if (sAfter.length() > 0) {

                TemplateFragment tfPost = new TemplateFragment();
                tfPost.setValue(sAfter);
                this.fragmentVector.addElement(tfPost);
            }

            if (this.mappings == null) {
                this.mappings = new Hashtable();
            }

            this.mappings.put(sFindWhat, tf);

            return true;
        }

        return false;
    }


    /**
     * Writes the template file out to the specified stream. The layout
     * of the output will contain any necessary replacements of values
     * for the template fragments.
     *
     * @param out
     *      Stream to which the data is written.
     *
     * @throws IOException
     *     If IO errors occur.
     */
    synchronized void write(OutputStream out) throws IOException {

        if (!this.hasContent()) {
            this.load();
        }

        // Once any fragment exists, output comes only from the fragment list, never from the raw
        // text.
        if (this.fragmentVector != null) {

            TemplateFragment tf = null;

            for (int seq = 0; seq < this.fragmentVector.size(); seq++) {

                tf = (TemplateFragment) this.fragmentVector.elementAt(seq);

                String sValue = tf.getValue();

                // Fragments with a null value produce no output.
                if (sValue != null) {
                    // getBytes uses the platform default charset.
                    out.write(sValue.getBytes());
                }
            }

        } else {

            // No fragments. Write it all.
            out.write(this.sSourceCode.getBytes());
        }
    }


    /**
     * Prints the template file to the specified stream. The layout
     * of the output will contain any necessary replacements of values
     * for the template fragments.
     *
     * @param out
     *      Stream to which the data is printed.
     *
     * @throws IOException
     *      If IO errors occur when performing the print.
     */
    synchronized void print(ServletOutputStream out) throws IOException {

        if (!this.hasContent()) {
            this.load();
        }

        // Fragment order in the vector is document order, so printing them in sequence reassembles
        // the page.
        if (this.fragmentVector != null) {

            TemplateFragment tf = null;

            for (int seq = 0; seq < this.fragmentVector.size(); seq++) {

                tf = (TemplateFragment) this.fragmentVector.elementAt(seq);
                out.print(tf.getValue());
            }

        } else {

            // No fragments. Write it all.
            out.print(this.sSourceCode);
        }
    }


    /**
     * Prints the template file to the specified stream.  The layout
     * of the output will contain any necessary replacements of values
     * for the template fragments.
     *
     * @param out
     *      Stream to which the data is printed.
     */
    synchronized void print(PrintWriter out) {

        if (!this.hasContent()) {
            this.load();
        }

        // Same layout rule as the stream variant: fragments in vector order, or the raw text when
        // nothing has been split.
        if (this.fragmentVector != null) {

            TemplateFragment tf = null;

            for (int seq = 0; seq < this.fragmentVector.size(); seq++) {

                tf = (TemplateFragment) this.fragmentVector.elementAt(seq);
                out.print(tf.getValue());
            }

        } else {

            // No fragments. Write it all.
            out.print(this.sSourceCode);
        }
    }
}
