package com.quarilix.server.deploy.manager;

import java.util.EventObject;

/**
 * This event is issued when the deployment manager detects a change
 * in a rule project.
 * @see NdDeploymentManager#onDeploymentEvent(NdDeploymentEvent)
 */
public class NdDeploymentManagerEvent extends EventObject {

    /**
     * Fixed so that serialized events stay readable. Changing it breaks reading events already
     * serialized.
     */
    private static final long serialVersionUID = -557684507462706513L;

    /**
     * A rule project has been udpated.
     * Use <code>getEventData</code> to get the statuses of the updated projects.
     */
    final public static int RULES_SOURCES_UPDATED = 0;

    /**
     * A rule server has been registered.
     * Use <code>getEventData</code> to get the identitifier of the rule server.
     */
    final public static int RULES_SERVER_REGISTERED = 1;

    /**
     * A rule server has been unregistered.
     * Use <code>getEventData</code> to get the identitifier of the rule server.
     */
    final public static int RULES_SERVER_UNREGISTERED = 2;

    /**
     * The deploument manager has been configured.
     */
    final public static int DEPLOYMENT_MANAGER_CONFIGURED = 3;

    /**
     * The deploument manager has been shutdown.
     */
    final public static int DEPLOYMENT_MANAGER_SHUTDOWN = 4;

    /**
     * The rules services have been reset.
     * Use <code>getEventData</code> to get the rules servers that
     * use these services.
     */
    final public static int RULES_SERVICE_RESET = 5;

    /**
     * A rules project load has been requested.
     * Use <code>getEventData</code> to the identitifier of the project.
     */
    final public static int RULES_PROJECT_LOADER_REQUESTED = 6;

    /**
     * A rule project load was successful.
     * Use <code>getEventData</code> to the identitifier of the project.
     */
    final public static int RULES_PROJECT_LOAD_SUCCESS = 7;


    /**
     * The type depends on eventType. For RULES_SOURCES_UPDATED it is an NdRulesProjectStatus
     * array; the other types in getMessage use its toString(). The typed getters cast without
     * checking.
     */
    private int eventType;
    private Object eventData;

    public NdDeploymentManagerEvent(NdDeploymentManager source, int aEventType, Object aEventData) {
        super(source);
        eventType = aEventType;
        eventData = aEventData;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }

    /**
     * Return the array of projects that must be redeployed
     * @return an array of <code>NdRulesProjectStatus</code> objects
     */
    public NdRulesProjectStatus[] getRulesProjectStatuss() {
        // Meant only for RULES_SOURCES_UPDATED. Other data throws ClassCastException, and null
        // data returns null.
        return (NdRulesProjectStatus[]) getEventData();
    }

    /**
     * Return the rule server that must be redeployed
     * @return a <code>String</code> object
     */
    public String getRulesServerId() {
        return (String) getEventData();
    }

    /**
     * Return the rule service that must be redeployed
     * @return a <code>String</code> object
     */
    public String getRulesServiceName() {
        return (String) getEventData();
    }

    /**
     * Always starts with the header naming the source. A type not in the switch gets only the
     * header. For the types that use event data, the data must not be null, or
     * NullPointerException is thrown.
     */
    public String getMessage() {
        String message = NdStrings.formatWithOneArg("DeploymentManagerEventHeader", getSource());
        switch (eventType) {
            case RULES_SOURCES_UPDATED:
                NdRulesProjectStatus[] statuss = (NdRulesProjectStatus[])getEventData();
                String[] projectIds = new String[statuss.length];
                for (int i=0; i<statuss.length; i++) {
                    projectIds[i] = statuss[i].getProjectId();
                }
                message += " " + NdStrings.getFormattedWithArray("DeploymentManagerRulesSourceUpdatedEvent", projectIds);
                break;
            case RULES_SERVER_REGISTERED:
                message += " " + NdStrings.formatWithOneArg("DeploymentManagerRulesServerRegisteredEvent", getEventData().toString());
                break;
            case RULES_SERVER_UNREGISTERED:
                message += " " + NdStrings.formatWithOneArg("DeploymentManagerRulesServerUnregisteredEvent", getEventData().toString());
                break;
            case DEPLOYMENT_MANAGER_CONFIGURED:
                message += " " + NdStrings.getString("DeploymentManagerConfiguredEvent");
                break;
            case DEPLOYMENT_MANAGER_SHUTDOWN:
                message += " " + NdStrings.getString("DeploymentManagerShutdownEvent");
                break;
            case RULES_SERVICE_RESET:
                message += " " + NdStrings.formatWithOneArg("DeploymentManagerRulesServiceResetEvent", getEventData().toString());
                break;
            case RULES_PROJECT_LOADER_REQUESTED:
                message += " " + NdStrings.formatWithOneArg("DeploymentManagerRulesProjectLoaderRequestedEvent", getEventData().toString());
                break;
            case RULES_PROJECT_LOAD_SUCCESS:
                message += " " + NdStrings.formatWithOneArg("DeploymentManagerRulesProjectLoaderSuccessLoadEvent", getEventData().toString());
                break;
        }
        return message;
    }
}
