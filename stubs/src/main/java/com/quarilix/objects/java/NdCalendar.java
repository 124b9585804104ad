/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** The time zone and locale the engine's date and time values are read and written in. */
public class NdCalendar implements Serializable {
    private final TimeZone timeZone;
    private final Locale locale;

    public NdCalendar(TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /** The default time zone, or GMT where a security manager forbids reading it. */
    public static TimeZone safeTimeZoneGetDefault() {
        try {
            return TimeZone.getDefault();
        } catch (SecurityException e) {
            return TimeZone.getTimeZone("GMT");
        }
    }

    SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        return format;
    }
}
