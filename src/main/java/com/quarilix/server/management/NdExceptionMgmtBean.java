package com.quarilix.server.management;

/**<br><br><br>
 * NdExceptionMgmtBean attributes controlling exception notifications.
 */
public interface NdExceptionMgmtBean
	{

	/** <br><br>
	 * See {@link #setExceptionNotificationEnabled(boolean)} for doc.
	 */
	boolean isExceptionNotificationEnabled();

	/** <br><br>
	 * Sets whether exception notifications are to be sent.
	 *
	 * @param	exceptionNotificationEnabled		True to cause emission of notifications for exceptions trapped by
	 *								the MBean and it's subordinate objects, false otherwise.
	 */
	void setExceptionNotificationEnabled( boolean exceptionNotificationEnabled );

	/** <br><br>
	 * See {@link #setIncludeStackTraceInExceptionNotificationMessage(boolean)} for doc.
	 */
	boolean isIncludeStackTraceInExceptionNotificationMessage();

	/** <br><br>
	 * Sets whether the 'full' stack trace text is to be included in exception
	 * notifications, or only the trace for the immediately trapped or forwarded exception.
	 *
	 * @param	includeStackTraceInExceptionNotificationMessage		True to cause emission of the 'full' stack trace
	 *																text in exception notifications, false
	 *																to emit only the immediately trapped or forwarded
	 *																exception stack trace text.
	 */
	void setIncludeStackTraceInExceptionNotificationMessage( boolean includeStackTraceInExceptionNotificationMessage );

	/** <br><br>
	 * See {@link #setIncludeAllStackTracesInExceptionNotificationMessage(boolean)} for doc.
	 */
	boolean isIncludeAllStackTracesInExceptionNotificationMessage();

	/** <br><br>
	 * Sets whether all stack traces are to be included in exception
	 * notifications.
	 *
	 * @param	includeAllStackTraces		True to cause emission of all stack
	 *								traces in exception notifications, false
	 *								to emit only the immediately trapped or forwarded
	 *								exception stack trace.
	 */
	void setIncludeAllStackTracesInExceptionNotificationMessage( boolean includeAllStackTraces );
	}
