package com.quarilix.server.util.servlets.http.html;

import com.quarilix.util.NdStringsLoader;

/**
 * String resource manager for this class.
 *
 */
public class NdStrings {


    /** Error strings are found in this file. */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);


    /**
     * Returns a string from the resource file.
     *
     * @param sString
     *     The string you want.
     * @return
     *     Its value.
     */
    static String getString(String sString) {

        // The loader is built once, when the class initializes, from resources tied to this class.
        // All callers share it.
        return loader.get(sString);
    }


    /**
     * Returns a string from the resource file, in a format that needs
     * an array of arguments.
     *
     * @param sString
     *     The string you want.
     * @param arguments
     *     Its arguments.
     * @return
     *     Its value.
     */
    static String formatWithArgs(String sString, Object[] arguments) {

        // The array's elements fill the message arguments in order.
        return loader.format(sString, arguments);
    }


    /**
     * Returns a string from the resource file, in a format that needs
     * one argument.
     *
     * @param sString
     *     The string you want.
     * @param argument
     *     Its argument.
     * @return
     *     Its value.
     */
    static String formatWithArg(String sString, Object argument) {

        // The single-argument form. It uses the same key lookup as getString, with the value
        // filling the first argument.
        return loader.format(sString, argument);
    }


    /**
     * Returns a string from the resource file, in a format that needs
     * 2 arguments.
     *
     * @param sString
     *     The string you want.
     * @param argument1
     *     Its first argument.
     * @param argument2
     *     Its second argument.
     * @return
     *     Its value.
     */
    static String formatWith2Args(String sString, Object argument1, Object argument2) {

        // Arguments fill the first and second positions, in order.
        return loader.format(sString, argument1, argument2);
    }


    /**
     * Returns a string from the resource file, in a format that needs
     * 3 arguments.
     *
     * @param sString
     *     The string you want.
     * @param argument1
     *     Its first argument.
     * @param argument2
     *     Its second argument.
     * @param argument3
     *     Its third argument.
     * @return
     *     Its value.
     */
    static String formatWith3Args(String sString, Object argument1, Object argument2, Object argument3) {

        // Used by TemplateFile with the path twice and the exception, to build its error page.
        return loader.format(sString, argument1, argument2, argument3);
    }


    /**
     * Returns a string from the resource file, in a format that needs
     * 4 arguments.
     *
     * @param sString
     *     The string you want.
     * @param argument1
     *     Its first argument.
     * @param argument2
     *     Its second argument.
     * @param argument3
     *     Its third argument.
     * @param argument4
     *     Its fourth argument.
     * @return
     *     Its value.
     */
    static String formatWith4Args(String sString, Object argument1, Object argument2, Object argument3, Object argument4) {

        // Arguments fill positions one to four, in order.
        return loader.format(sString, argument1, argument2, argument3, argument4);
    }

}
