package com.quarilix.server.deploy.manager;

import java.util.EventObject;

/**
 * Event reporting a change to one or more rules projects. It carries the
 * status object of each affected rules project.
 */
public class NdDeploymentEvent extends EventObject
{

	/**
	 * Constant for the event type when rules source has been updated.
	 */
	public static final int RULES_SOURCES_UPDATED = 0;

	private int eventType;
	private NdRulesProjectStatus[] rulesProjectStatuss;

	/**
	 * Initialize the new instance based on the given parameters.
	 *
	 * @param source The source of the event.
	 * @param rulesSourceIds A list of the IDs of the rules project status that
     *                       are affected by the event.
	 * @param eventType The event type that will be raised. See the static
     *                  constants of this class.
     *
	 * @see #RULES_SOURCES_UPDATED
	 */
	public NdDeploymentEvent( Object source,
                                String[] rulesSourceIds,
                                int eventType )
	{
		super( source );

		// Each ID becomes a status object with null and true as its other arguments, in the same
		// order as rulesSourceIds. A null array throws NullPointerException. An empty array gives
		// an event with no statuses.
		rulesProjectStatuss = new NdRulesProjectStatus[ rulesSourceIds.length ];

        for ( int i = 0; i < rulesProjectStatuss.length; i++ )
        {
            rulesProjectStatuss[ i ] = new NdRulesProjectStatus( rulesSourceIds[i],
                                                     null, true );
        }

        this.eventType = eventType;
    }

	/**
	 * Initialize the new instance based on the given parameters.
	 *
	 * @param source The source of the event.
	 * @param rulesProjectStatuss The status objects for the rules project to
     *                           which the event applies.
	 * @param eventType The event type that will be raised. See the static
     *                  constants of this class.
     *
	 * @see #RULES_SOURCES_UPDATED
	 */
	public NdDeploymentEvent( Object source,
                                NdRulesProjectStatus[] rulesProjectStatuss,
                                int eventType )
	{
		super( source );

		// The array is copied, so later changes to the caller's array do not alter this event. The
		// status objects themselves are shared.
		this.rulesProjectStatuss = new NdRulesProjectStatus[ rulesProjectStatuss.length ];
		System.arraycopy( rulesProjectStatuss, 0, this.rulesProjectStatuss, 0,
                            rulesProjectStatuss.length );

		this.eventType = eventType;
	}

	/**
     * Gets a reference objects for the rules project to
     * which the event applies.
	 *
     * @return The reference objects for the rules project to
     *         which the event applies.
	 */
	public NdRulesProjectStatus[] getRulesProjectStatuss()
	{
		// Returns the internal array itself, so a caller's changes are seen by every other holder
		// of this event.
		return rulesProjectStatuss;
	}

	/**
     * Gets the type of the event.
	 *
     * @return The type of the event.
	 */
	public int getEventType()
	{
		return eventType;
	}
}
