/*
 * Declares the management view of one service session: its identifiers and state, a delete
 * operation, and a getter and setter pair for each notification switch.
 */
package com.quarilix.server.management;

public interface NdServiceSessionMgmtBean extends NdExceptionMgmtBean
{
  public abstract void delete();

  public abstract String getClientContextId();

  public abstract String getSessionId();

  public abstract String getSessionState();

  public abstract String getServiceMgmtBeanName();

  /**
   * This flag uses a get prefix where the others use is; each reader pairs with a setter taking
   * the same boolean.
   */
  public abstract boolean getEmitEnabledNotifications();
  public abstract void setEmitEnabledNotifications(boolean emit);

  /**
   * The four category flags below match the session, print, question and user defined notification
   * kinds in NdServiceSessionMgmtNotificationPublisher.
   */
  public abstract boolean isSessionNotificationEnabled();
  public abstract void setSessionNotificationEnabled(boolean enabled);

  public abstract boolean isPrintNotificationEnabled();
  public abstract void setPrintNotificationEnabled(boolean enabled);

  public abstract boolean isQuestionNotificationEnabled();
  public abstract void setQuestionNotificationEnabled(boolean enabled);

  public abstract boolean isUserDefinedNotificationEnabled();
  public abstract void setUserDefinedNotificationEnabled(boolean enabled);
}
