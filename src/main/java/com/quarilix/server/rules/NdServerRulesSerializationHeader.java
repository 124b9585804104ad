/*
 * Records where, when and in what format a server rules project was serialized, as a Serializable
 * value that travels with the serialized data. The static create method gathers values from the
 * project resource, the local host and JVM defaults, then passes them all to the constructor.
 * After that the object only offers getters. getDescription turns every recorded value into one
 * localized text through NdStrings, and toString returns that same text.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdFileResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NdServerRulesSerializationHeader implements Serializable {

    /**
     * The major and minor versions come from the version info given to create, not from any
     * constant in this class.
     */
    private int serializationFormatMajorVersion;

    private int serializationFormatMinorVersion;

    /**
     * For file resources this is the canonical path when it can be resolved; otherwise it is the
     * location exactly as the resource reports it.
     */
    private String projectLocation;

    private Locale projectLocale;

    /**
     * This is null when the local host lookup fails, and getDescription then prints the text
     * "null" for both host name and address.
     */
    private InetAddress serializationHostIP;

    private Locale serializationLocale;

    /**
     * This is the moment create ran, not the project's own change time, which is held in
     * projectLastModifiedDateTime.
     */
    private Date serializationDateTime;

    /**
     * getDescription uses this zone to show the serialization time as it was where the header was
     * made, rather than in the reader's zone.
     */
    private TimeZone serializationTimeZone;

    /**
     * The caller of create supplies this flag; it is not derived from the project resource.
     */
    private boolean remoteDebuggingEnabled;


    /**
     * These are the support library request values, one per library, filled by create from
     * getSupportLibraryRequest indexes 0 through 6. The zero initializers are always overwritten
     * by the constructor.
     */
    private int comEnabledRequest = 0;

    private int corbaEnabledRequest = 0;

    private int orbixEnabledRequest = 0;

    private int orbix2EnabledRequest = 0;

    private int ejbEnabledRequest = 0;

    private int java2EnabledRequest = 0;

    private int xmlEnabledRequest = 0;


    /**
     * The date and time the project resource was last modified.
     */
    private Date projectLastModifiedDateTime;

    /**
     * The constructor is package-private, so code outside the package obtains headers through
     * create. Each argument is stored as given, with no null checks; the Date objects are the
     * caller's own instances.
     */
    NdServerRulesSerializationHeader(String projectLocation, Locale projectLocale, InetAddress serializationHostIP, Locale serializationLocale,
            Date serializationDateTime, Date projectLastModifiedDateTime, TimeZone serializationTimeZone,
            int serializationFormatMajorVersion, int serializationFormatMinorVersion, boolean remoteDebuggingEnabled,
            int comEnabledRequest, int corbaEnabledRequest, int orbixEnabledRequest, int orbix2EnabledRequest, int ejbEnabledRequest, int java2EnabledRequest, int xmlengaged) {
        this.projectLocation = projectLocation;
        this.projectLocale = projectLocale;
        this.serializationHostIP = serializationHostIP;
        this.serializationLocale = serializationLocale;
        this.serializationDateTime = serializationDateTime;
        this.projectLastModifiedDateTime = projectLastModifiedDateTime;
        this.serializationTimeZone = serializationTimeZone;
        this.serializationFormatMajorVersion = serializationFormatMajorVersion;
        this.serializationFormatMinorVersion = serializationFormatMinorVersion;
        this.remoteDebuggingEnabled = remoteDebuggingEnabled;

        this.comEnabledRequest = comEnabledRequest;
        this.corbaEnabledRequest = corbaEnabledRequest;
        this.orbixEnabledRequest = orbixEnabledRequest;
        this.orbix2EnabledRequest = orbix2EnabledRequest;
        this.ejbEnabledRequest = ejbEnabledRequest;
        this.java2EnabledRequest = java2EnabledRequest;

        // The parameter xmlengaged supplies the XML request value.
        this.xmlEnabledRequest = xmlengaged;


        // When support library debug mode is on, this prints the seven request values joined by
        // string concatenation with no separators. For example, the values 1,0,0,0,0,1,0 print as
        // 1000010.
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out.println("sup lib out =  " + comEnabledRequest + corbaEnabledRequest + orbixEnabledRequest + orbix2EnabledRequest + ejbEnabledRequest + java2EnabledRequest + xmlengaged);
        }
    }

    /**
     * The name of the transient project resource property which is used
     * to store the last modified date time of a project resource.
     * See {@link #projectLastModifiedDateTime}.
     */
    public static final String PROJECT_LAST_MODIFIED_DATE_TIME =
            "___PROJECT_LAST_MODIFIED_DATE_TIME___";

    /**
     * All values are gathered at the moment of the call, so each call yields a new header stamped
     * with the current time.
     */
    static NdServerRulesSerializationHeader create(NdProjectResource projectResource,
            NdServerRulesSerializationVersionInfo versionInfo, boolean remoteDebuggingEnabled) {
        String projectLocation = projectResource.getLocation();

        // Only file-based resources have their location turned into a canonical path. If resolving
        // it throws, the raw location is kept.
        if (projectResource instanceof NdFileResource) {
            File file = new File(projectLocation);
            try {
                projectLocation = file.getCanonicalPath();
            } catch (IOException ex) {
                // ignore exceptions - use location "as is"
            }
        }

        Locale projectLocale = NdDefProjectResource.getLocale(projectResource);

        InetAddress serializationHostIP;
        try {
            // A failed local host lookup leaves the IP as null instead of failing the whole
            // header.
            serializationHostIP = InetAddress.getLocalHost();
        } catch (UnknownHostException ex) {
            // ignore exceptions - just record a null value for the IP
            serializationHostIP = null;
        }


        Locale serializationLocale = Locale.getDefault();

        TimeZone serializationTimeZone = NdCalendar.safeTimeZoneGetDefault();

        Date serializationDateTime = new Date();

        // This reads a transient property that must already have been stored on the resource under
        // PROJECT_LAST_MODIFIED_DATE_TIME. A stored value that is not a Date makes this cast throw
        // ClassCastException.
        Date projectLastModifiedDateTime =
                (Date) projectResource.getTransientProperty(NdServerRulesSerializationHeader.PROJECT_LAST_MODIFIED_DATE_TIME);

        // The constructor's argument order differs from the order of the values gathered above:
        // the last-modified date comes before the time zone, and the versions come after.
        return new NdServerRulesSerializationHeader(
                projectLocation,
                projectLocale,
                serializationHostIP,
                serializationLocale,
                serializationDateTime,
                projectLastModifiedDateTime,
                serializationTimeZone,
                versionInfo.getMajorVersion(),
                versionInfo.getMinorVersion(),
                remoteDebuggingEnabled,
                // support library requests, in the order COM, CORBA, Orbix, Orbix2000, EJB, Java2, XML
                projectResource.getSupportLibraryRequest(0),
                projectResource.getSupportLibraryRequest(1),
                projectResource.getSupportLibraryRequest(2),
                projectResource.getSupportLibraryRequest(3),
                projectResource.getSupportLibraryRequest(4),
                projectResource.getSupportLibraryRequest(5),
                projectResource.getSupportLibraryRequest(6));
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    public Locale getProjectLocale() {
        return projectLocale;
    }

    public InetAddress getSerializationHostIP() {
        return serializationHostIP;
    }

    public Locale getSerializationLocale() {
        return serializationLocale;
    }

    public Date getSerializationDateTime() {
        return serializationDateTime;
    }

    /**
     * Get the project last modified date time, as read from the transient property
     * {@link #PROJECT_LAST_MODIFIED_DATE_TIME}
     *
     * @return the project last modified date time
     */
    public Date getProjectLastModifiedDateTime() {
        return projectLastModifiedDateTime;
    }

    public TimeZone getSerializationTimeZone() {
        return serializationTimeZone;
    }

    public int getSerializationFormatMajorVersion() {
        return serializationFormatMajorVersion;
    }

    public int getSerializationFormatMinorVersion() {
        return serializationFormatMinorVersion;
    }

    public boolean isRemoteDebuggingEnabled() {
        return remoteDebuggingEnabled;
    }

    public int getComEnabledRequest() {
        return comEnabledRequest;
    }

    public int getCorbaEnabledRequest() {
        return corbaEnabledRequest;
    }

    public int getOrbixEnabledRequest() {
        return orbixEnabledRequest;
    }

    public int getOrbix2EnabledRequest() {
        return orbix2EnabledRequest;
    }

    public int getEJBEnabledRequest() {
        return ejbEnabledRequest;
    }

    public int getJava2EnabledRequest() {
        return java2EnabledRequest;
    }

    public int getXmlEnabledRequest() {
        return xmlEnabledRequest;
    }

    /**
     * Each call formats with the JVM default locale in effect at that moment, so one header can
     * describe itself differently under different locales. The date uses the FULL date and time
     * styles.
     */
    public String getDescription() {
        Locale descriptionLocale = Locale.getDefault();

        DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, descriptionLocale);
        dateFormat.setTimeZone(serializationTimeZone);

        String serializationDateTimeString =
                dateFormat.format(serializationDateTime);

        // 1: projectLocation
        // 2: projectLocale
        // 3: serializationDateTimeString
        // 4: serializationLocale
        // 5: serializationHostIP as a string name
        // 6: serializationHostIP as a string IP address
        // 7: serializationFormatMajorVersion
        // 8: serializationFormatMinorVersion
        // 9: remoteDebuggingEnabled

        // 10: COM - engaged request
        // 11: CORBA - engaged request
        // 12: Orbix - engaged request
        // 13: Orbix2000 - engaged request
        // 14: EJB - engaged request
        // 15: Java2 - engaged request
        // 16: XML - engaged request

        return NdStrings.formatArray("ServerRulesSerialiationHeaderDescription",
                new Object[]{
                    projectLocation, // 1
                    projectLocale.getDisplayName(descriptionLocale),// 2
                    serializationDateTimeString, // 3
                    serializationLocale.getDisplayName(descriptionLocale), // 4 
                    ((serializationHostIP == null) ? "null" : serializationHostIP.getHostName()), // 5
                    ((serializationHostIP == null) ? "null" : serializationHostIP.getHostAddress()), // 6
                    Integer.toString(serializationFormatMajorVersion), // 7
                    Integer.toString(serializationFormatMinorVersion), // 8
                    String.valueOf(remoteDebuggingEnabled), // 9

                    //10..16 - library engaged requests

                    Integer.toString(comEnabledRequest), // 10
                    Integer.toString(corbaEnabledRequest), // 11
                    Integer.toString(orbixEnabledRequest), // 12
                    Integer.toString(orbix2EnabledRequest), // 13
                    Integer.toString(ejbEnabledRequest), // 14
                    Integer.toString(java2EnabledRequest), //15
                    Integer.toString(xmlEnabledRequest) // 16
                }
        );
    }

    /**
     * This gives the same text as getDescription, so printing or logging a header shows every
     * recorded value.
     */
    @Override
    public String toString() {
        return getDescription();
    }
}
