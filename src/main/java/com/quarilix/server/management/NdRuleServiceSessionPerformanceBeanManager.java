/*
 * Keeps the performance monitor beans of one service and forwards service manager events and the
 * enabled query to them. Each added bean adds its gathering filter to one chain of wrapper
 * filters, and getFilter returns the head of that chain. Removing a bean unlinks its filter, and
 * when that filter was the head, the new head is pushed to the service. Beans are kept in
 * insertion order.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.local.NdLocalService;

import java.util.Enumeration;
import java.util.Vector;

public class NdRuleServiceSessionPerformanceBeanManager implements NdServiceManagerListener {

	public NdRuleServiceSessionPerformanceBeanManager(NdService service) {
		_service = service;
	}
	
	public void onServiceManagerEvent(NdServiceManagerEvent e) {
		if (hasMonitorBeans()) {
			Enumeration enu = _monitorBeans.elements();
			while (enu.hasMoreElements()) {
				NdRuleServiceSessionPerformanceMonitorBean monitor = null;
				monitor = (NdRuleServiceSessionPerformanceMonitorBean) enu.nextElement();
				((NdDefaultRuleServiceSessionPerformanceMonitorBean)monitor).onServiceManagerEvent(e);
			}
		}
	}

	public boolean hasMonitorBeans() {
		return (_monitorBeans != null && (_monitorBeans.size() != 0));
	}

	/**
	 * True as soon as one bean reports enabled; false when there are no beans.
	 */
	public boolean isEnabled() {
		boolean enabled = false;
		if (hasMonitorBeans()) {
			Enumeration enu = _monitorBeans.elements();
			while (enu.hasMoreElements()) {
				NdRuleServiceSessionPerformanceMonitorBean monitor = null;
				monitor = (NdRuleServiceSessionPerformanceMonitorBean) enu.nextElement();
				if (((NdDefaultRuleServiceSessionPerformanceMonitorBean)monitor).isEnabled()) {
				    enabled = true;
				    break;
				}
			} // while
		}
		return enabled;		
	}
	
	public void addRuleServiceSessionPerformanceMonitorBean(NdRuleServiceSessionPerformanceMonitorBean monitorBean) {
		if (_monitorBeans == null)
			_monitorBeans = new Vector();
		
		// The bean's filter is chained before the bean is stored; adding does not push the chain
		// to the service.
		addFilter(((NdDefaultRuleServiceSessionPerformanceMonitorBean)monitorBean).getFilter());
		_monitorBeans.addElement(monitorBean);
	}
	
	public void removeRuleServiceSessionPerformanceMonitorBean(NdRuleServiceSessionPerformanceMonitorBean monitorBean) {
		// The filter is read first so that its node in the chain can be found by identity.
		NdServiceSessionPerformanceGatheringFilter filter = ((NdDefaultRuleServiceSessionPerformanceMonitorBean)monitorBean).getFilter();
		_monitorBeans.removeElement(monitorBean);	
		removeFilter(filter);
	}
	
	public NdRuleServiceSessionPerformanceMonitorBean[] getAllBeans() {
		// Returns null, not an empty array, when there are no beans.
		NdRuleServiceSessionPerformanceMonitorBean[] monitors = null;
		if (hasMonitorBeans()) {
			monitors = new NdRuleServiceSessionPerformanceMonitorBean[_monitorBeans.size()];
			Enumeration enu = _monitorBeans.elements();
			for (int i=0; enu.hasMoreElements(); i++)
				monitors[i] = (NdRuleServiceSessionPerformanceMonitorBean) enu.nextElement();
		}
		return monitors;
	}
	
	public NdServiceSessionPerformanceGatheringFilter getFilter() {
		return _filter;
	}

	public void addFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		if (_filter == null) {
			// The first filter becomes the head; later ones are appended at the tail.
			_filter = new NdServiceSessionBeanPerformanceGatheringFilter(filter);
		} else {
			_filter.appendFilter(filter);
		}
	}

	private void removeFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		// Example: beans A, B and C give the chain A, B, C. Removing A makes B the head and the
		// service receives the chain B, C. Removing B instead leaves A, C with the head unchanged.
		// Removing the last filter sets the head, and the service's filter, to null.
		if (_filter.wrapsFilter(filter)) {
			_filter = _filter.getNextFilter();
			((NdLocalService)_service).setServiceSessionPerformanceGatheringFilter(_filter);
		} else {
			_filter.removeFilter(filter);
		}
	}
	
	public boolean isEmpty() {
		return _monitorBeans == null || _monitorBeans.isEmpty();
	}
	
	private NdServiceSessionBeanPerformanceGatheringFilter _filter;
	private Vector _monitorBeans;
	private NdService _service;
}
