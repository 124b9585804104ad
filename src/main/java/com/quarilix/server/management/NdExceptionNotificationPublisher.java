package com.quarilix.server.management;

import com.quarilix.system.NdExceptionEvent;

/**<br><br><br>
 * NdExceptionNotificationPublisher sends exception notifications.
 */
public interface NdExceptionNotificationPublisher
	{
	/** <br><br>
	 * Defines the value for the type ('simple class name') of the exception
	 * notifications sent by MBean's implementing this interface.
	 */
	String TYPE_SERVER_EXCEPTION	= "Server Exception Events";

	/** <br><br>
	 * Defines the value for the description ('short description text') of the
	 * exception notifications sent by MBean's implementing this interface.
	 */
	String DESC_SERVER_EXCEPTION = "Server Exception Events";

	/** <br><br>
	 * Defines the value for the type ('simple class name') of the exception
	 * notifications sent by MBean's implementing this interface.
	 */
	String TYPE_SERVICE_EXCEPTION = "Service Exception Events";

	/** <br><br>
	 * Defines the value for the description ('short description text') of the
	 * exception notifications sent by MBean's implementing this interface.
	 */
	String DESC_SERVICE_EXCEPTION = "Service Exception Events";

	/** <br><br>
	 * Defines the value for the type ('simple class name') of the exception
	 * notifications sent by MBean's implementing this interface.
	 */
	String TYPE_SESSION_EXCEPTION = "Session Exception Events";

	/** <br><br>
	 * Defines the value for the description ('short description text') of the
	 * exception notifications sent by MBean's implementing this interface.
	 */
	String DESC_SESSION_EXCEPTION = "Session Exception Events";


	/** <br><br>
	 * Sends an exception notification.
	 *
	 * @param	message			A text message describing the exception associated with the notification.
	 * @param	exceptionEvent		An event describing the exception associated with the notification.
	 */
	public void sendExceptionNotification( String message, NdExceptionEvent exceptionEvent );
	}
