/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.util.Date;

/** A date-and-time value of the engine, in its calendar's time zone and locale. */
public class NdTimestamp implements Serializable {
    private final NdCalendar calendar;
    private final Date timestamp;

    public NdTimestamp(NdCalendar calendar, Date timestamp) {
        this.calendar = calendar;
        this.timestamp = (Date) timestamp.clone();
    }

    /** The timestamp formatted with a java.text.SimpleDateFormat pattern. */
    public String format(String pattern) {
        return calendar.newFormat(pattern).format(timestamp);
    }
}
