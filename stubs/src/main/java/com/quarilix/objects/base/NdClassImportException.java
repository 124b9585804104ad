/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** An external class could not be imported into the object model. */
public class NdClassImportException extends Exception {
    public NdClassImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
