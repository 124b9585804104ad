/*
 * Holds the management bean a publisher exposes, the names it publishes under and an instance
 * number. Both names are resolved lazily and cached on first read unless set first: the type name
 * from the subclass default, the bean name from the bean itself. The caller supplies the instance
 * number or it is taken from one class-wide counter.
 */
package com.quarilix.server.management;

import com.quarilix.util.NdClassLoadingContext;

/**
 * NdMgmtBeanPublisherBase is the base implementation class for management bean publishers.
 **/
public abstract class NdMgmtBeanPublisherBase implements NdMgmtBeanPublisher {

	// --------------------------------
	// Constructors
	// --------------------------------

	protected abstract String getDefaultBeanTypeName();

	protected NdMgmtBeanPublisherBase(NdMgmtBean mgmtBean, int instanceId) {
		_mgmtBean = mgmtBean;
		_instanceId = instanceId;
	}
	
	public NdMgmtBeanPublisherBase(NdMgmtBean mgmtBean) {
		_mgmtBean = mgmtBean;

		// The counter is static and shared by every subclass, so the lock is the interface's class
		// object, not this instance; the first publisher built this way gets 1, the next 2.
		synchronized (publisherClass) {
			_instanceId = ++_sInstanceId;
		}
	}

	// --------------------------------
	// Implementation
	// --------------------------------

	public String getBeanTypeName() {
		// Setting the type name to null brings the default back on the next read.
		if (_beanTypeName == null)
			_beanTypeName = getDefaultBeanTypeName();
		
		return _beanTypeName;
	}
	
	public void setBeanTypeName(String value) {
		_beanTypeName = value;
	}
	
	public void setBeanName(String value) {
		_beanName = value;
	}
	
	public String getBeanName() {
		if (_beanName == null) {
			_beanName = getDefaultBeanName();
		}
		return _beanName;
	}
	
	protected String getDefaultBeanName() {
		return _mgmtBean.getBeanName();
	}
	
	protected NdMgmtBean getNdMgmtBean() {
		return _mgmtBean;
	}
	
	protected int getInstanceId() {
		return _instanceId;
	}

	protected NdClassLoadingContext getClassLoadingContext() {
		return _mgmtBean.getPublisherServer().getClassLoadingContext();
	}

	// --------------------------------
	// Instance variables
	// --------------------------------
	private String _beanTypeName;
	private String _beanName;

	private NdMgmtBean _mgmtBean;
	private final int _instanceId;

	private static int _sInstanceId = 0;

	private final static Class publisherClass = NdMgmtBeanPublisher.class;
}
