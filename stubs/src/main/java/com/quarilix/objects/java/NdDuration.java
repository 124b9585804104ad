/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.text.ParseException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/** A duration value of the engine, kept in its ISO 8601 form (e.g. "P1DT2H"). */
public class NdDuration implements Serializable {
    private final String isoString;

    private NdDuration(String isoString) {
        this.isoString = isoString;
    }

    /** Parses an ISO 8601 duration ("PnYnMnDTnHnMnS"); the calendar is the one the value belongs to. */
    public static NdDuration getDurationFromISOString(NdCalendar calendar, String isoString) throws ParseException {
        try {
            return new NdDuration(DatatypeFactory.newInstance().newDuration(isoString).toString());
        } catch (IllegalArgumentException | UnsupportedOperationException | DatatypeConfigurationException e) {
            ParseException failure = new ParseException(isoString, 0);
            failure.initCause(e);
            throw failure;
        }
    }

    public String getISOString() {
        return isoString;
    }
}
