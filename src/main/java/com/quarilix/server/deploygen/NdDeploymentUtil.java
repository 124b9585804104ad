/*
 * Static helpers that turn arbitrary strings into Java identifiers, file names and web service
 * method or type names. They also recognise primitive type names and .NET environments. Most
 * helpers scan the input one char at a time using Character's Java identifier tests. They keep
 * acceptable chars, collapse each run of whitespace into one underscore and drop everything else.
 * The web service helpers combine stripUnderScore and wsdlOperationToMethodName to produce
 * camel-cased names. main prints the type and method name conversions for a fixed set of sample
 * strings.
 */
package com.quarilix.server.deploygen;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;

import java.util.StringTokenizer;

public class NdDeploymentUtil {
    final static String DOUBLE_TYPE_NAME = "double";
    final static String INT_TYPE_NAME = "int";
    final static String BOOLEAN_TYPE_NAME = "boolean";
    final static String CHAR_TYPE_NAME = "char";
    final static String LONG_TYPE_NAME = "long";

    /**
     * Only these five names count; a null name throws NullPointerException.
     */
    public static boolean isPrimitiveTypeName(String name) {
        return name.equals(DOUBLE_TYPE_NAME) || name.equals(INT_TYPE_NAME) || name.equals(BOOLEAN_TYPE_NAME) ||
               name.equals(CHAR_TYPE_NAME) || name.equals(LONG_TYPE_NAME);
    }

    /**
     * Matches the environment name exactly against the two .NET variants.
     */
    public static boolean isDotNetDeployment(NdDeploymentEnvironment env) {
        return ".NET".equals(env.getName()) ||
               ".NET webservice".equals(env.getName());
    }

    /**
     * After the first char, a dot passes only when dotAllowed is true, so "a.b" passes with the
     * flag and fails without it. An empty name passes, because the loop never runs.
     */
    public static boolean isValidJavaName(String name, boolean dotAllowed) {
        boolean valid = true;
        char[] array = name.toCharArray();

        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                if (!Character.isJavaIdentifierStart(array[i])) {
                    valid = false;
                    break;
                }
            } else {
                if (!Character.isJavaIdentifierPart(array[i]) && (!dotAllowed || (array[i] != '.'))) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    public static boolean isValidJavaName(String name) {
        return isValidJavaName(name, false);
    }

    /**
     * Leading chars are dropped until one can start an identifier, and after that only identifier
     * parts are kept. For example, "3 Rules-Set" gives "RulesSet", and "123" throws because
     * nothing is left.
     */
    public static String convertStringToJavaName(String name) {
        if (name == null)
            throw new NdDeploymentRuntimeException(NdStrings.getString("InvalidName"));

        StringBuffer class_name = new StringBuffer();
        char[] array = name.toCharArray();

        for (int i = 0; i < array.length; i++) {
            if (class_name.length() == 0) {
                if (Character.isJavaIdentifierStart(array[i])) {
                    class_name.append(array[i]);
                }
            } else {
                if (Character.isJavaIdentifierPart(array[i])) {
                    class_name.append(array[i]);
                }
            }
        }

        if (class_name.length() == 0) {
            throw new NdDeploymentRuntimeException(NdStrings.formatOne("UnableToConvertStringToJavaName", name));
        }

        return class_name.toString();
    }

    /**
     * Replaces every non-overlapping match from left to right; for example, ("aaa", "aa", "b")
     * gives "ba". The guard on an empty oldStr is needed because indexOf("") always matches and
     * lastIndex would never advance.
     */
    static public String replaceSubstring(String source, String oldStr, String newStr) {
        // The newStr can be an empty string.
        if ((source.length() == 0) || (oldStr.length() == 0)) {
            return source;
        }

        StringBuffer destinationBuf = new StringBuffer(source.length());
        int lastIndex = 0;

        for (int nextIndex = source.indexOf(oldStr); nextIndex != -1; nextIndex = source.indexOf(oldStr, lastIndex)) {
            // append substring before oldStr
            destinationBuf.append(source.substring(lastIndex, nextIndex));
            // insert newStr
            destinationBuf.append(newStr);
            lastIndex = nextIndex + oldStr.length();
        }
        // add what is left over at the end
        destinationBuf.append(source.substring(lastIndex));

        return destinationBuf.toString();
    }

    /**
     * When first is true, chars are tested against the start rule until one is kept, so "9 lives"
     * gives "_lives". Whitespace runs become a single underscore, and other rejected chars are
     * dropped without ending the run, so "a -  b" gives "a_b".
     */
    public static String makeValidJavaPart(String name, boolean first, boolean dotOk) {
        StringBuffer result = new StringBuffer();
        int nchars = name.length();
        boolean skipping = false;
        for (int ichar = 0; ichar < nchars; ichar++) {
            char nextChar = name.charAt(ichar);
            boolean ok = false;
            if (first && result.length() == 0)
                ok = Character.isJavaIdentifierStart(nextChar);
            else if (dotOk && nextChar == '.')
                ok = true;
            else
                ok = Character.isJavaIdentifierPart(nextChar);

            if (ok) {
                result.append(nextChar);
                skipping = false;
            } else if (Character.isWhitespace(nextChar)) {
                if (!skipping)
                    result.append('_');
                skipping = true;
            }
        }
        return result.toString();
    }

    /**
     * Keeps identifier parts only and turns each whitespace run into one underscore; all other
     * chars, dots included, are dropped. For example, "my file.txt" gives "my_filetxt".
     */
    public static String makeFileNameValid(String input) {
        String output = "";
        StringBuffer buf = new StringBuffer(output);
        char[] chars = input.toCharArray();
        boolean skipping = false;

        for (int i = 0; i < chars.length; ++i) {
            if (Character.isJavaIdentifierPart(chars[i])) {
                skipping = false;
                buf.append(chars[i]);
            } else if (Character.isWhitespace(chars[i])) {
                if (!skipping) {
                    skipping = true;
                    buf.append("_");
                }
            }
        }

        output = buf.toString();
        return output;
    }

    /**
     * Skips leading chars that cannot start an identifier, drops every underscore, then lowercases
     * the rest. For example, "12 My_Name" gives "myname".
     */
    public static String makeNameValidForJava(String input) {
        int length = input.length();
        if (length == 0)
            return "";
        StringBuffer buf = new StringBuffer(length);
        int i = 0;
        while (i < length && !Character.isJavaIdentifierStart(input.charAt(i)))
            ++i;
        while (i < length) {
            char c = input.charAt(i);
            if (Character.isJavaIdentifierPart(c) && c != '_')
                buf.append(c);
            ++i;
        }
        return buf.toString().toLowerCase();
    }

    public static String normalizeSpaceToUnderscore(String inputString) {
        for (int i = 0; i < inputString.length(); i++) {
            inputString = inputString.replace(' ', '_');
        }

        return inputString;
    }

    /**
     * Underscores are removed with each part capitalized, then the leading capitals are lowered;
     * for example, "Foo_Bar" becomes "FooBar" and then "fooBar".
     */
    public static String makeValidWebServiceProxyMethodName(String inString) {
        return wsdlOperationToMethodName(stripUnderScore(inString, true));
    }

    public static String webServiceClientMethodName(String name) {
        return stripUnderScore(name, false);
    }

    public static String webServiceClientTypeName(String name) {
        // Qualified names (containing a dot) and primitive names are returned unchanged; for
        // example, "Foo_Bar" gives "FooBar" and "int" stays "int".
        if (name.indexOf(".") < 0 && !isPrimitiveTypeName(name))
            return stripUnderScore(name, true);
        return name;
    }

    /**
     * Each underscore-separated token keeps its leading non-letters, then gets its first letter
     * cased and capitalizes any letter after a digit. i counts only tokens that contain a letter,
     * so with capitalized false the first such token is lowercased even after digit-only tokens.
     * Traces: "dii_2jii_3_joo_4" gives "Dii2Jii3Joo4" when capitalized and "dii2Jii3Joo4"
     * otherwise; "d8888d" gives "D8888D".
     */
    public static String stripUnderScore(String inString, boolean capitalized) {
        StringTokenizer tokens = new StringTokenizer(inString, "_");
        StringBuffer out = new StringBuffer();
        int i = 0;

        while (tokens.hasMoreTokens()) {
            String inToken = tokens.nextToken();
            int idx = 0;

            // search for beginning letter
            for (; idx < inToken.length() && !Character.isLetter(inToken.charAt(idx)); idx++) { ; }

            // copy any preceding non-letters to the result
            if (idx > 0) {
                out.append(inToken.substring(0, idx));
            }
            if (idx == inToken.length()) {
                continue;
            }

            // capitalize initial letter
            if (idx < inToken.length()) {
                String initial;
                if (i == 0 && !capitalized) {
                    initial = inToken.substring(idx, idx + 1).toLowerCase();
                } else {
                    // capitalized = true, first char always upper case
                    initial = inToken.substring(idx, idx + 1).toUpperCase();
                }

                out.append(initial);
                idx++;
            }

            // The next char after a digit needs capitalization as well
            boolean capitalizeNext = false;

            // copy the rest of the string, capitalizing only the first char of
            // following tokens.
            while (idx < inToken.length()) {
                char next = inToken.charAt(idx++);
                if (Character.isDigit(next)) {
                    // next char after a digit needs to be capitalized
                    capitalizeNext = true;
                } else {
                    // next char after a number need to be capitalized
                    if (capitalizeNext) {
                        next = Character.toUpperCase(next);
                        capitalizeNext = false;
                    }
                }
                out.append(next);
            }

            // update index to number of actual legal tokens
            i++;
        }

        return out.toString();
    }

    public static void main(String[] args) {

        String[] arrToTest = {
           "Foo_boo",
           "dii_yoo",
           "duang",
           "Foo_Bar",
           "dii_2jii_3_joo_4",
           "d8888d",
           "Foo_Bar_Service_3dd",
            "fu1n_2ti3on",
            "d88888d88"
        };
        System.out.println("\n==============type name==========================\n");
        for (int i = 0; i < arrToTest.length; i++) {
            System.out.print(arrToTest[i] + "=");
            String name = webServiceClientTypeName(arrToTest[i]);
            System.out.println(name);
        }

        System.out.println("\n==============method name==========================\n");
        for (int i = 0; i < arrToTest.length; i++) {
            System.out.print(arrToTest[i] + "=");
            String name = webServiceClientMethodName(arrToTest[i]);
            System.out.println(name);
        }
    }

    /**
     * Uppercases the first char after each run of digits; for example, "abc12def" gives
     * "abc12Def".
     */
    public static String makeValidProxyNameWithDigits(String inString) {
        StringBuffer out = new StringBuffer();
        boolean capitalized = false;

        for (int i = 0; i < inString.length(); i++) {
            char nextChar = inString.charAt(i);
            if (Character.isDigit(nextChar)) {
                capitalized = true;
                out.append(nextChar);
            } else {
                if (capitalized) {
                    out.append(Character.toUpperCase(nextChar));
                    capitalized = false;
                } else {
                    out.append(nextChar);
                }
            }
        }
        return out.toString();
    }

    /**
     * A name that starts lowercase is returned as is. Otherwise the leading capitals are lowered
     * up to the last capital before a lowercase letter, or up to a digit. For example, "URLPath"
     * gives "urlPath", "ABC" gives "abc" and "A" gives "a".
     */
    public static String wsdlOperationToMethodName(String inString) {
        if (inString == null || inString.length() == 0)
            throw new NdDeploymentRuntimeException(NdStrings.getString("InvalidName"));

        int len = inString.length();
        int i = 0;

        if (Character.isLowerCase(inString.charAt(i))) {
            return inString;
        }

        // Lower case any leading upper case.
        StringBuffer result = new StringBuffer();
        result.append(Character.toLowerCase(inString.charAt(i++)));
        boolean handled = false;
        // Stops at the first char that is a digit or lowercase, or that is followed by a lowercase
        // char, and copies the remainder unchanged, so that char keeps its case.
        for (; i < len - 1; i++) {
            char current = inString.charAt(i);
            char subsequent = inString.charAt(i + 1);
            if (Character.isDigit(current) || Character.isLowerCase(current) ||
                Character.isLowerCase(subsequent)) {
                result.append(inString.substring(i));
                handled = true;
                break;
            } else {
                result.append(Character.toLowerCase(current));
            }
        }

        // Handle last char.  Do it separately because it's hard to via the above loop (can't look ahead).
        if (!handled && len > 1) {
            result.append(Character.toLowerCase(inString.charAt(len - 1)));
        }

        return result.toString();
    }

    /**
     * A null or empty input gives "".
     */
    public static String capitalizeInitial(String inString) {
        if (inString == null || inString.length() == 0)
            return "";

        return (inString.substring(0, 1)).toUpperCase() + inString.substring(1, inString.length());
    }
}
