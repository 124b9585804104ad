package com.quarilix.server.management;

/**<br><br><br>
 * NdLoggingMonitorMgmtMgmtBean is  used to manage 
 * monitors added to the {@link NdLocalServer}'s log manager.
 *
 * @see NdStandardServerMgmtBean
 * @see NdDefaultServiceMgmtBean
 * @see NdDefaultServiceSessionMgmtBean 
 */
public interface NdLoggingMonitorMgmtMgmtBean
	{  
    /** <br><br>
     * Returns the names of the NdLoggers currently registered with the {@link NdLocalServer}'s log manager.
	 *
	 * @return	an array containing the text names of the NdLoggers currently
	 *		registered with the {@link NdLocalServer}'s log manager
	 */
	String[] getRegisteredLoggerNames();

	/** <br><br>
	 * Returns the full names of the logging monitor management beans.
	 *
	 * @return	an array containing the names of the logging monitor management beans
	 */
	String[] getLoggingMonitorMgmtBeanNames();
	}
