/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.util.Date;

/** A time-of-day value of the engine, in its calendar's time zone and locale. */
public class NdTime implements Serializable {
    private final NdCalendar calendar;
    private final Date time;

    public NdTime(NdCalendar calendar, Date time) {
        this.calendar = calendar;
        this.time = (Date) time.clone();
    }

    /** The time formatted with a java.text.SimpleDateFormat pattern. */
    public String format(String pattern) {
        return calendar.newFormat(pattern).format(time);
    }
}
