/*
 * Routes per-session events from a service to a pool of session management beans. Registered beans
 * start in an inactive list. A session-created event moves the first inactive bean to the active
 * list and stamps it with the session id, later events for that id go to that bean, and a
 * session-released event returns it to the pool. Question, print and user-defined events reach a
 * bean only if its matching notification flag is on. The three lists are guarded by this
 * instance's lock, and event callbacks to beans run outside it.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;

import java.util.Vector;

public class NdServiceSessionBeanDispatcher implements NdServiceQuestionsListener, NdServicePrintListener, NdServiceUserDefinedEventListener, NdServiceSessionListener {
	
	public NdServiceSessionBeanDispatcher(String clientContextId) {
		_clientContextId = clientContextId;
	}
	
	public void onServiceQuestionsEvent(NdServiceQuestionsEvent e) {
		NdServiceSessionMgmtBean bean = getActiveBean(String.valueOf(e.getServiceSessionId().getId()));
		if (bean != null && bean.isQuestionNotificationEnabled())
		    ((NdServiceQuestionsListener)bean).onServiceQuestionsEvent(e);	
	}

	public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent e) {
		NdServiceSessionMgmtBean bean = getActiveBean(String.valueOf(e.getServiceSessionId().getId()));
		if (bean != null && bean.isQuestionNotificationEnabled())
		    ((NdServiceQuestionsListener)bean).onServiceUnansweredQuestionsEvent(e);	
	}

	public void onServicePrintEvent(NdServicePrintEvent e) {
		NdServiceSessionMgmtBean bean = getActiveBean(String.valueOf(e.getServiceSessionId().getId()));
		if (bean != null && bean.isPrintNotificationEnabled())
		    ((NdServicePrintListener)bean).onServicePrintEvent(e);	
	}

	public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent e) {
		NdServiceSessionMgmtBean bean = getActiveBean(String.valueOf(e.getServiceSessionId().getId()));
		if (bean != null && bean.isUserDefinedNotificationEnabled())
		    ((NdServiceUserDefinedEventListener)bean).onServiceUserDefinedEvent(e);	
	}
		
	/**
	 * TYPE_SESSION_CREATED binds a pooled bean and TYPE_SESSION_RELEASED releases it; other types
	 * are only forwarded. If no inactive bean is free at start, that session has no bean and its
	 * later events are dropped.
	 */
	public void onSessionEvent(NdServiceSessionEvent e) {
        // Sessions are keyed by the decimal string of the event's numeric id, the same key stamped
        // on the bean at creation.
        String svcSessionId = String.valueOf(e.getServiceSessionId().getId());
        NdServiceSessionMgmtBean bean;
        int type = e.getType();
        
		switch (type) {
            case NdServiceSessionEvent.TYPE_SESSION_CREATED:
                // a new session takes an inactive bean
    		    bean = activateBean(svcSessionId);
			    if (bean != null)
				    ((NdServiceSessionListener)bean).onSessionEvent(e);
    		    break;

            default:
                // Every other type, release included, goes only to the bean already bound to this
                // id.
                bean = getActiveBean(svcSessionId);
                if (bean != null) {
    				((NdServiceSessionListener)bean).onSessionEvent(e);
    				// The bean handles the release event before it leaves the active list, so it
    				// still carries its session id while handling it.
    				if (type == NdServiceSessionEvent.TYPE_SESSION_RELEASED) deactivateBean(bean);
                }
                break;
        }
    }
	
	/**
	 * The active list is copied under the lock and scanned outside it, so a concurrent activation
	 * or release cannot change the list during the scan. The first bean whose session id equals
	 * the key is returned, or null if none matches.
	 */
	protected NdServiceSessionMgmtBean getActiveBean(String svcSessionId) {
		NdServiceSessionMgmtBean bean = null;
		NdServiceSessionMgmtBean[] activeBeans = null;
		synchronized(this) {
			if (_activeBeans != null) {
				activeBeans = new NdServiceSessionMgmtBean[_activeBeans.size()];
				_activeBeans.copyInto(activeBeans);
			}
		}
		if (activeBeans != null) {
			for (int i = 0; i < activeBeans.length; i++) {
				if (svcSessionId.equals(activeBeans[i].getSessionId())) {
					bean = activeBeans[i];
					break;
				}
			}
        }
        return bean;
    }

	private synchronized NdServiceSessionMgmtBean activateBean(String svcSessionId) {
		NdServiceSessionMgmtBean bean = null;
		synchronized(this) {
			if (_inactiveBeans != null && _inactiveBeans.size() != 0) {
				// Beans are taken from the front of the pool and returned to the back, so idle
				// beans are used in rotation.
				bean = (NdServiceSessionMgmtBean)_inactiveBeans.elementAt(0);
				_inactiveBeans.removeElement(bean);
				if (_activeBeans == null)
					_activeBeans = new Vector();
				_activeBeans.addElement(bean);
				((NdDefaultServiceSessionMgmtBean)bean).setSessionId(svcSessionId);
			}
		}
		return bean;
	}

	/**
	 * A bean flagged by removeMgmtBean while active stays in the active list until its session
	 * ends, so here it is only removed and disposed, not pooled.
	 */
	private void deactivateBean(NdServiceSessionMgmtBean bean) {
		synchronized(this) {			
			if (((NdDefaultServiceSessionMgmtBean)bean).isToBeDisposed()) {
				_activeBeans.removeElement(bean);
				((NdDefaultServiceSessionMgmtBean)bean).dispose();
   		    } else {
		        ((NdDefaultServiceSessionMgmtBean)bean).setSessionId(null);
		        // The session id is cleared so that an idle bean matches no session.
		        _activeBeans.removeElement(bean);
				_inactiveBeans.addElement(bean);
   		    }
		}
	}

	/**
	 * Each bean is recorded in _allBeans and starts idle, so it serves only sessions created after
	 * it was added.
	 */
	public void addMgmtBean(NdServiceSessionMgmtBean bean) {
		synchronized (this) {
			if (_inactiveBeans == null)
				_inactiveBeans = new Vector();
			if (_allBeans == null)
				_allBeans = new Vector();
			_allBeans.addElement(bean);
			_inactiveBeans.addElement(bean);
		}
	}

	/**
	 * Unlike removeMgmtBean, this drops the bean from the lists at once, even mid-session, and
	 * neither disposes nor flags it.
	 */
	public void removeMgmtBean1(NdServiceSessionMgmtBean bean) {
	    synchronized (this) {
			if (_activeBeans != null && _activeBeans.contains(bean)) {
				_activeBeans.removeElement(bean);
				_allBeans.removeElement(bean);
	        } else if (_inactiveBeans != null && _inactiveBeans.contains(bean)) {
				_inactiveBeans.removeElement(bean);
				_allBeans.removeElement(bean);
	        }
	    }
	}

	public void removeMgmtBean(NdServiceSessionMgmtBean bean) {
	    synchronized (this) {
			// An active bean is only flagged here; deactivateBean disposes it when its session is
			// released.
			if (_activeBeans != null && _activeBeans.contains(bean)) {
				((NdDefaultServiceSessionMgmtBean)bean).setToBeDisposed(true);
	        } else if (_inactiveBeans != null && _inactiveBeans.contains(bean)) {
				_inactiveBeans.removeElement(bean);
				((NdMgmtBeanBase)bean).dispose();
	        }
			// The bean leaves _allBeans in every case, even when neither list held it.
			if (_allBeans != null)
	    		_allBeans.removeElement(bean);
	    }
	}

	/**
	 * Beans are disposed outside the lock, from a snapshot. _allBeans is reset and the active
	 * and inactive lists are emptied.
	 */
	public void removeAllMgmtBeans() {
		NdServiceSessionMgmtBean[] allBeans = null;
		synchronized(this) {
			if (_allBeans != null) {
			    allBeans = new NdServiceSessionMgmtBean[_allBeans.size()];
			    _allBeans.copyInto(allBeans);
			    // Nulling the field makes the next addMgmtBean start a fresh list.
			    _allBeans = null;
			}
			if (_activeBeans != null)
				_activeBeans.removeAllElements();
			if (_inactiveBeans != null)
				_inactiveBeans.removeAllElements();
		}
		if (allBeans != null) {
			for (int i = 0; i < allBeans.length; i++)
				((NdMgmtBean)allBeans[i]).dispose();
        }
	}

	public String getClientContextId() {
		return _clientContextId;
	}
	
	/**
	 * Returns a copy of all registered beans, or null when none are registered.
	 */
	public synchronized NdServiceSessionMgmtBean[] getBeans() {
		NdServiceSessionMgmtBean[] beans = null;
		if (_allBeans != null && _allBeans.size() != 0) {
			beans = new NdServiceSessionMgmtBean[_allBeans.size()];
			_allBeans.copyInto(beans);
		}
		return beans;
	}

	/**
	 * A bean flagged by removeMgmtBean counts until its session ends, so the dispatcher stays
	 * installed to receive that end and dispose it.
	 */
	public boolean isEmpty() {
		return (_allBeans == null || _allBeans.isEmpty()) && (_activeBeans == null || _activeBeans.isEmpty());
	}
	
	// --------------------------------
	// Instance variables
	// --------------------------------

	private Vector _activeBeans;
	private Vector _inactiveBeans;
	private Vector _allBeans;
	/**
	 * Set once at construction; this class only returns it.
	 */
	private String _clientContextId;
}
