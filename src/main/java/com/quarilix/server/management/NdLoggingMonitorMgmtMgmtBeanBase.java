package com.quarilix.server.management;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdLoggingMonitorMgmtBeanFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.logger.NdLoggingMonitorMgmtBean;
import com.quarilix.server.management.logger.LoggingMonitorMgmtBeanBase;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An NdLoggingMonitorMgmtMgmtBeanBase is a base class for management beans
 * that manage logging management beans. It provides methods that retrieve
 * the registered logger names and publish, look up and delete
 * logging management beans.
 */
public abstract class NdLoggingMonitorMgmtMgmtBeanBase extends NdNotificationMgmtBeanBase
  {

  /**
   * Create a new Logging Rule Service Management Bean with
   * the input NdServer and NdMgmtBeanPublisherFactory.
   * @param server NdServer whose rule services should be logged.
   * @param factory an NdMgmtBeanPublisherFactory that is responsible
   *        for creating NdMgmtBeanPublisher objects.
   */
  public NdLoggingMonitorMgmtMgmtBeanBase( NdServer server, NdMgmtBeanPublisherFactory factory )
    {
    super(server, factory);
    }

  /**
   * Get a list of the logger names that are registered with the
   * Log Manager.
   * @return an array of the logger names.
   */
  public String[] getRegisteredLoggerNames()
    {
    // Requires the server to be an NdLocalServer; any other server type throws ClassCastException.
    return ((NdLocalServer)_server).getLogManager().getRegisteredLoggerNames();
    }





  /**
   * Return a unique sequence number.
   */
  protected synchronized String getSequenceNum()
    {
    // Synchronized, so concurrent callers never get the same number. The first call returns "1".
    sequenceNumber += 1;
    return String.valueOf(sequenceNumber);
    }

  /**
   * Appends the input Vector into this Vector.
   */
  protected static void addAll( Vector thisVector, Vector toBeAdded )
    {
    if ( toBeAdded != null )
      {
      // Locks the source vector for the whole copy, so its size and elements stay consistent with
      // its own synchronized methods. thisVector is not locked as a whole.
      synchronized ( toBeAdded )
        {
        for ( int i = 0; i < toBeAdded.size(); i++ )
          {
          thisVector.addElement( toBeAdded.elementAt(i) );
          }
        }
      }
    }

  /**
   * This method creates and publishes a management bean for the input
   * 'monitor' and 'target' and adds it to 'activeMgmtBeans'.
   */
  protected void publishLoggerBean( String loggerPrefix, String mgmtPrefix, NdLoggingMonitor monitor, Object target, Vector activeMgmtBeans )
    {
    // Class names are plain concatenations, so a loggerPrefix of Foo yields
    // "com.quarilix.server.management.logger.Foo".
    String loggerClassName = LOGGER_PACKAGE + loggerPrefix;
    String mgmtClassName   = MANAGEMENT_PACKAGE + mgmtPrefix;

    NdMgmtBean loggingMgmtBean;
    // Any target that is not an NdServer is cast to NdService, so other types throw
    // ClassCastException.
    if ( target instanceof NdServer )
      {
      //  create the NdLoggingServerMgmtBean
      loggingMgmtBean = (NdMgmtBean) getLoggingBeanFactory(loggerClassName, mgmtClassName ).newNdLoggingMonitorMgmtBean(monitor, (NdServer)target, getFullName() );
      }
    else // it's a service
      {
      loggingMgmtBean = (NdMgmtBean) getLoggingBeanFactory(loggerClassName, mgmtClassName ).newNdLoggingMonitorMgmtBean(monitor, getServer(), (NdService)target, getFullName() );
      }
    // The bean is published before it is listed. If publish() throws, it is not added to
    // activeMgmtBeans.
    loggingMgmtBean.getPublisher().publish();
    activeMgmtBeans.addElement( loggingMgmtBean );
    }

  /**
   * This method publishes a management bean for the input 'monitor' and
   * 'target', unless a bean for the same monitor is already in
   * 'activeMgmtBeans'.
   */
  protected void publishSessionLoggerBean( String loggerPrefix, String mgmtPrefix, NdLoggingMonitor monitor, Object target, Vector activeMgmtBeans )
    {
    // Matches by monitor identity. When a match is found, no bean is created or published.
    if (containsMonitor(monitor, activeMgmtBeans))
      {
      return;
      }
    publishLoggerBean(loggerPrefix, mgmtPrefix, monitor, target, activeMgmtBeans);
    }

 /**
  * Checks if the received 'monitor' is already part of the list. 
  * @param loggingMon the monitor to look for
  * @param activeMgmtBeans list of monitor objects
  * @return boolean
  */
  private boolean containsMonitor(NdLoggingMonitor loggingMon, Vector activeMgmtBeans)
    {
    boolean alreadyExists = false; 
    if ((activeMgmtBeans == null)||(activeMgmtBeans.size() == 0))
      {
      return alreadyExists;  
      }
    for (Enumeration publishedBeans = activeMgmtBeans.elements(); publishedBeans.hasMoreElements();)
      {
      // Every element must be a LoggingMonitorMgmtBeanBase, or the cast throws ClassCastException.
      LoggingMonitorMgmtBeanBase loggingMgmtBean = (LoggingMonitorMgmtBeanBase)publishedBeans.nextElement();      
      
      NdLoggingMonitor loggingMonitor = loggingMgmtBean.getLoggingMonitor();
      // Identity comparison: an equal but distinct monitor does not count as present.
      if ( loggingMonitor == loggingMon) 
       {
       alreadyExists = true; 
       break;
       }
    }
    return alreadyExists;
  }    

  /**
   * This method throws an NdWrappedRuntimeException when the logger name is null,
   * the logger is not registered, the class name is missing or the class cannot be
   * loaded, or a monitor of that class for that logger is already in the list.
   */
  protected void verifyRequest( String loggerName, String loggerClassName, Vector batchResult )
    {
    String errString = null;

    Class  loggerClass = null;

    // Checks run in order and only the first failure is reported. The duplicate check below runs
    // only if all of these pass.
    if ( loggerName == null )
      errString = NdStrings.getString("CreationFailedNoLoggerName");

    else if ( ((NdLocalServer)_server).getLogManager().getRegisteredLogger(loggerName) == null )
      errString = NdStrings.formatWithArg( "CreationFailedNoLoggerDef", loggerName );

    else if ( loggerClassName == null || loggerClassName.length() == 0 )
      errString = NdStrings.getString("CreationFailedNoClassName");

    else // get the class from the name
      {
      try
        {
        loggerClass = NdDefaultClassLoadingContext.classForName( getPublisherFactory().getClassLoadingContext(), loggerClassName );
        }
      catch( ClassNotFoundException cnfe )
        {
        errString = NdStrings.formatWithArg("CreationFailedClassNotFound",loggerClassName);
        }
      }

    // now see if request can effectively be served, check for presence of same monitor in the list.
    if ( errString == null && batchResult != null )
      {
      // Skipped when batchResult is null. A duplicate needs exactly the same monitor class, not a
      // subclass, and the same logger name.
      NdLoggingMonitor curLogMon = null;
      String curLogName = null;
      for ( Enumeration e = batchResult.elements(); e.hasMoreElements(); )
        {
        LoggingMonitorMgmtBeanBase activeMgmtBean = (LoggingMonitorMgmtBeanBase)e.nextElement();
        curLogMon = activeMgmtBean.getLoggingMonitor();
        curLogName = curLogMon.getLoggerName();

        if ( curLogMon.getClass() == loggerClass && curLogName.equals( loggerName ) )
          {
          errString = NdStrings.formatWithTwoArgs("CreationFailedLoggerExist",loggerClassName,loggerName);
          break;
          }
        }
      }
    // If request cannot effectively be served, throw the Error.
    if ( errString != null )
      {
      // Thrown with no cause, so callers receive only the localized message.
      throw new  NdWrappedRuntimeException(errString , (Throwable) null);
      }
    }

  /**
   * Get the NdLoggingMonitorMgmtBeanFactory, using the input loggerClassName
   * and the NdMgmtBeanPublisherFactory.
   */
  protected NdLoggingMonitorMgmtBeanFactory getLoggingBeanFactory( String loggerClassName, String mgmtClassName )
    {
    // A new factory pair is built on every call; nothing is cached.
    NdLoggingMonitorMgmtBeanFactory loggingBeanFactory = new NdLoggingMonitorMgmtBeanFactory( loggerClassName );
    loggingBeanFactory.setMgmtBeanPublisherFactory( new NdMgmtBeanPublisherFactory( mgmtClassName ) );

    return loggingBeanFactory;
    }

  /**
   * This method removes the management bean for the input NdLoggingMonitor
   * from the Vector of active MBeans and returns it, or null if none is found.
   */
  protected NdLoggingMonitorMgmtBean unregisterBean( NdLoggingMonitor loggingMonitor, Vector activeMgmtBeans )
    {
    NdLoggingMonitorMgmtBean result = null;
    
    if ( activeMgmtBeans != null )
      {
      for ( Enumeration e = activeMgmtBeans.elements(); e.hasMoreElements(); )
        {
        LoggingMonitorMgmtBeanBase curMgmtBean = (LoggingMonitorMgmtBeanBase) e.nextElement();
        // Identity match, as in containsMonitor(). Only the first match is removed, and the break
        // ends the enumeration right after the vector changes. The bean is only taken out of the
        // vector, not unpublished.
        if ( curMgmtBean.getLoggingMonitor()  == loggingMonitor )
          {
          activeMgmtBeans.removeElement( curMgmtBean );
          result = curMgmtBean;
          break;
          }
        }
      }
    return result;
    }

  /**
   * Format the String[] inputStrings, returning null when the input is null
   * or consists of a single null or blank string.
   * @param inputStrings the strings to be formatted
   * @return the formatted strings
   */
  protected String[] formatUserInputStrings( String[] inputStrings )
    {
    if ( inputStrings == null )
      return null;
    // Only a single-element array is tested: {"  "} gives null, while {"", "a"} is returned
    // unchanged. The same array is returned, not a copy.
    if ( ( inputStrings.length == 1 ) && ( inputStrings[0] == null ||
    inputStrings[0].trim().length() == 0 ) )
      return null;
    return inputStrings;
    }

  /**
   * Use the elements of the input activeMgmtBeans to create an String[] with
   * every element the full name of the corresponding element of the input.
   * @param activeMgmtBeans contains the various MgmtBeans
   * @return String[] containing the bean names of the input
   */
  protected String[] getMgmtBeanNames(Vector activeMgmtBeans)
    {
    String mgmtBeanNames[] = null;

    // A null vector gives null; an empty vector gives an empty array.
    if (activeMgmtBeans != null)
      {
      mgmtBeanNames = new String[activeMgmtBeans.size()];
      Enumeration mgmtBeans = activeMgmtBeans.elements();
      int i=0;
      while(mgmtBeans.hasMoreElements())
        {
        mgmtBeanNames[i] = ((NdMgmtBean)mgmtBeans.nextElement()).getFullName();
        i++;
        }
      }
    return mgmtBeanNames;
    }

  /**
   * Call delete() on every element of the input activeMgmtBeans vector.
   * @param activeMgmtBeans containing the MgmtBeans to delete
   */
  protected void deleteLoggingMgmtBeans( Vector activeMgmtBeans)
    {
    NdLoggingMonitorMgmtBean[] monitorMBeanArray=null;

    if (activeMgmtBeans != null)
      {
      // Deletes from a copy, so changes made to the vector during delete() do not disturb the
      // loop. copyInto throws ArrayStoreException if an element is not an
      // NdLoggingMonitorMgmtBean.
      monitorMBeanArray = new NdLoggingMonitorMgmtBean[activeMgmtBeans.size()];
      activeMgmtBeans.copyInto(monitorMBeanArray);
      }

    if ((monitorMBeanArray != null))
      {
      for (int i = 0; i < monitorMBeanArray.length; i++)
        {
        monitorMBeanArray[i].delete();
        }
      }
    }

  /** counter for getSequenceNum() */
  private long  sequenceNumber = 0;



  /** fixed String value for package to look for logging management beans */
  static final String LOGGER_PACKAGE = "com.quarilix.server.management.logger.";

  /** fixed String value for package to look for  management beans */
  static final String MANAGEMENT_PACKAGE = "com.quarilix.server.management.";
  }
