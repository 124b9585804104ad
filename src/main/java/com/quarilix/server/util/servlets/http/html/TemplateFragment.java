package com.quarilix.server.util.servlets.http.html;

/**
 * Models sections of text within a template file.
 *
 */
class TemplateFragment {


    /** Fragment value. */
    private String value;

    /** Name of the fragment, if it's been named. */
    private String name;


    /**
     * Creates a new fragment instance with the specified values.
     *
     * @param sName
     *      Fragment name, if one exists.
     * @param sValue
     *      Fragment value.
     */
    TemplateFragment(String sName, String sValue) {

        // A null name marks plain text. A non-null name is the text that was matched in the
        // template.
        this.name = sName;
        this.value = sValue;
    }


    /**
     * Creates a new fragment instance with no name and no value.
     */
    TemplateFragment() {
        this(null, null);
    }


    /**
     * Creates a new fragment instance with the specified name
     * and no value.
     *
     * @param sName
     *      Name of the fragment.
     */
    TemplateFragment(String sName) {
        // Used for a named fragment whose value is set right after construction.
        this(sName, null);
    }


    /**
     * Creates a new fragment instance copied from the specified
     * instance.
     *
     * @param tf
     *      Instance to copy.
     */
    TemplateFragment(TemplateFragment tf) {
        // Copies the name and the value reference. Because strings are immutable, later setValue
        // calls on either fragment do not affect the other.
        this(tf.name, tf.value);
    }


    /**
     * Returns the value of the fragment.
     *
     * @return
     *      Returns the value of the fragment.
     */
    String getValue() {
        return this.value;
    }


    /**
     * Sets the value of the fragment.
     *
     * @param sNewValue
     *      New value for the fragment.
     */
    void setValue(String sNewValue) {
        this.value = sNewValue;
    }
}
