/*
 * Serves a JAX-RS resource under "dmp" that returns the component descriptor JSON and the on/off
 * state of every component feature. The static initializer runs utility setup, copies the hosting
 * flag from the DMP context when one exists, and resolves the descriptor files under the data
 * directory, so these paths are fixed before any request. In a design environment the descriptor
 * is parsed and extended with multi-project UI contributions; otherwise the file text is returned
 * unchanged. Failures are logged to the servlet context and an optional supplementary logger, then
 * returned as HTTP 500.
 */
package com.quarilix.server.deploy.dmp.endpoints;

import com.quarilix.server.deploy.dmp.NdAbstractDMPComponent;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.feature.NdComponentFeatureManager;
import com.quarilix.server.feature.NdComponentFeatureManagerFactory;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.NdHostingSettings;
import com.quarilix.util.NdUtilInitializer;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.web.NdHttpLoggingContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.UserInterfaceDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("dmp")
public class NdStandardDMPEndpoints
{
    public static final String      COMPONENT_JSON_SUBPATH              = "/DMP-INF/component.json";
    public static final String      MULTI_PROJECT_UI_CONTRIBUTIONS_SUBPATH = "/DMP-INF/multiprojectUIContributions.json";
    /**
     * Resolved once in the static initializer and read by both getComponentDescriptor branches.
     */
    public static final File _COMPONENT_JSON_FILE;
    /**
     * Resolved in the static initializer to DMP-INF/defaultUIContributions.json under the data
     * directory; read only by the non-multi-project branch of loadUiContributions.
     */
    private static final File defaultUiContributionsFile;
    /**
     * Whether this file exists decides if buildComponentDescriptor appends any UI contributions.
     */
    public static final File MULTI_PROJECT_UI_CONTRIBUTIONS_FILE;

    public static final String WS_SUBPATH = "/DMP-INF/workspace";

    public static final String      DEPLOYMENT_JARS_DIR                 = "deploymentJars";

    /**
     * The injected Application is passed to NdRESTUtil.getActualApplication and the result is
     * cast, so the running application must be an NdAbstractDMPComponent or construction fails
     * with a ClassCastException.
     */
    public NdStandardDMPEndpoints(@Context Application application)
    {
        super();
        this.component  =
            (NdAbstractDMPComponent)NdRESTUtil.getActualApplication(application);
    }


    /**
     * Decodes the whole file with the platform default charset; protected so subclasses can change
     * how the stored descriptor text is produced.
     */
    protected String getComponentDescriptorAsText(File componentJsonFile)
        throws IOException
    {
        return(new String(NdIOUtil.readAllBytes(componentJsonFile)));
    }


    @GET
    @Path("component.json")
    @Produces({MediaType.APPLICATION_JSON})
    public String getComponentDescriptor()
    {
        try
        {
            // Design environments get a rebuilt descriptor that includes contributions; elsewhere
            // the stored file is returned as is, with no parsing or merging.
            if (NdDMPUtil.isDesignEnvironment())
            {
                final ComponentDescriptor componentDescriptor = buildComponentDescriptor();
                return NdJsonUtil.getObjectMapper().writeValueAsString(componentDescriptor);
            } else {
                return(getComponentDescriptorAsText(_COMPONENT_JSON_FILE));
            }

        } catch (FileNotFoundException fnfe)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; both
            // branches log with the stack trace and map to 500 carrying the exception message.
            log(fnfe.getMessage(), fnfe);
            throw(new WebApplicationException(fnfe.getMessage(),
                                              Response.Status.INTERNAL_SERVER_ERROR));
        } catch (IOException ioe) {
            log(ioe.getMessage(),  ioe);
            throw(new WebApplicationException(ioe.getMessage(), Response.Status.INTERNAL_SERVER_ERROR));
        }
    }


    /**
     * Public and static, so it can be used without a request; it always rereads component.json
     * with the shared mapper rather than caching the result.
     */
    public static ComponentDescriptor buildComponentDescriptor() throws IOException {
        final String content = new String(NdIOUtil.readAllBytes(_COMPONENT_JSON_FILE));
        ComponentDescriptor componentDescriptor =
                NdJsonUtil.getObjectMapper().readValue(content, ComponentDescriptor.class);
        // When the multi-project file is absent, the parsed descriptor is returned with its
        // contributions untouched.
        if (MULTI_PROJECT_UI_CONTRIBUTIONS_FILE.exists()) {
            final List<UserInterfaceDescriptor> uiContributions =
                    loadUiContributions(true);
            componentDescriptor.getContributions().addAll(uiContributions);
        }
        return componentDescriptor;
    }

    /**
     * The anonymous TypeReference keeps the generic element type, so Jackson builds
     * UserInterfaceDescriptor objects instead of maps from the JSON array.
     */
    private static List<UserInterfaceDescriptor> loadUiContributions(final boolean multiProject)
            throws IOException {
        final List<UserInterfaceDescriptor> uiContributions;
        if (multiProject) {
            uiContributions =
                    NdJsonUtil.getObjectMapper().readValue(MULTI_PROJECT_UI_CONTRIBUTIONS_FILE, new TypeReference<List<UserInterfaceDescriptor>>() {
                    });
        } else {
             uiContributions = NdJsonUtil.getObjectMapper().readValue(defaultUiContributionsFile,
             new TypeReference<List<UserInterfaceDescriptor>>() {
             });
        }
        return uiContributions;
    }

    @GET
    @Path("togglzfeatures")
    @Produces({MediaType.APPLICATION_JSON})
    public String getTogglzFeatures() {
        // A fresh mapper is used here instead of the shared one, so the shared mapper's settings
        // do not apply to this output.
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode node = null;
        node = objectMapper.createObjectNode();
        NdComponentFeatureManager compFeatureManager = NdComponentFeatureManagerFactory.getComponentFeatureManager();
        for (NdComponentFeature feature : NdComponentFeature.values()){
            boolean isActive = compFeatureManager.isFeatureActive(feature);
            // One entry per enum constant, keyed by its string form; for a constant X that is
            // active the entry is "Togglz status for feature : X": true.
            node.put("Togglz status for feature : " + feature, isActive);
        }
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(node);
        } catch (JsonProcessingException e) {
            throw new WebApplicationException(e.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    static {
        // Utility initialization runs before the context lookup; when getContextFor returns null,
        // the hosting flag keeps whatever value it already had.
        NdUtilInitializer.initialize();
        NdDMPContext context = NdDMPUtil.getContextFor(false);
        if (context != null) {
            NdHostingSettings.setHostedOnFAC(context.isHostedOnFAC());
        }
        // The leading slash does not make the subpath absolute, because the two-argument File
        // constructor joins it under the data directory.
        _COMPONENT_JSON_FILE = new File(NdDMPUtil.getDataDir(), COMPONENT_JSON_SUBPATH);
        defaultUiContributionsFile = new File(NdDMPUtil.getDataDir(), "/DMP-INF/defaultUIContributions.json");
        MULTI_PROJECT_UI_CONTRIBUTIONS_FILE = new File(NdDMPUtil.getDataDir(), MULTI_PROJECT_UI_CONTRIBUTIONS_SUBPATH);
    }

    protected final NdAbstractDMPComponent getComponent()
    {
        return(this.component);
    }


    /**
     * Returns an adapter that forwards to this instance's log methods, so callers that take an
     * NdHttpLoggingContext write to the same destinations.
     */
    protected NdHttpLoggingContext getLoggingContext()
    {
        return(this.loggingContext);
    }


    /**
     *  Return the logger for any supplementatl logging other than the servlet context logs. This
     *  method may return <code>null</code>.
     *
     * @return	A logger or <code>null</code> if the servlet context's
     * 			{@link ServletContext#log(String)} is already logged to the
     * 			correct place.
     */
    protected NdLogger getSupplementatlLogger()
    {
        return(null);
    }


    /**
     *  Log a message.
     *
     * @param msg	The message to log.
     */
    protected void log(String msg)
    {
        // Always writes to the injected servlet context; the supplementary logger, when present,
        // also gets the message at info level.
        this.context.log(msg);
        NdLogger supplementatlLogger = getSupplementatlLogger();
        if (supplementatlLogger != null)
          supplementatlLogger.info(msg);
    }

    /**
     *  Log a message with a stack strace
     *
     * @param msg	The message to log.
     * @param cause	The throwable to obtain the stack trace from.
     */
    protected void log(String msg, Throwable cause)
    {
        // Same routing as log(String), but the supplementary logger records the message at severe
        // level along with the throwable.
        this.context.log(msg, cause);
        NdLogger supplementatlLogger = getSupplementatlLogger();
        if (supplementatlLogger != null)
          supplementatlLogger.severe(msg, cause);
    }


    /**
     * Inner anonymous adapter bound to this endpoint instance, handed out by getLoggingContext.
     */
    private final NdHttpLoggingContext loggingContext =
            new NdHttpLoggingContext()
            {
                public void log(String msg)
                {
                    NdStandardDMPEndpoints.this.log(msg);
                }


    public void log(String msg, Throwable cause)
                {
                    NdStandardDMPEndpoints.this.log(msg, cause);
                }
            };


    /**
     * Injected by JAX-RS; both log methods write through it, so they are only usable once
     * injection has completed.
     */
    @Context
    protected ServletContext        context;
    private NdAbstractDMPComponent  component;
}
