/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.util.Date;

/** A date value of the engine. */
public class NdDate implements Serializable {
    private final Date date;

    public NdDate(Date date) {
        this.date = (Date) date.clone();
    }

    public Date getJavaDate() {
        return (Date) date.clone();
    }
}
