/*
 * Links gathering filters into a singly linked chain of wrappers, and a session is gathered if any
 * filter in the chain asks for it. The owner holds the head and removes the head itself; nodes
 * here append at the tail and unlink later nodes.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;

class NdServiceSessionBeanPerformanceGatheringFilter implements NdServiceSessionPerformanceGatheringFilter {
	public NdServiceSessionBeanPerformanceGatheringFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		_wrappedFilter = filter;
	}

	public boolean isPerformanceGatheringRequested(NdServiceSessionInitializationInfo info) {
        // Stops at the first filter that says yes, so later filters are not asked.
        if (_wrappedFilter.isPerformanceGatheringRequested(info))
            return true;
        else if (_nextFilter == null) 
            return false;
        else
            return _nextFilter.isPerformanceGatheringRequested(info);
}
	
	void appendFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		if (_nextFilter == null) 
			_nextFilter = new NdServiceSessionBeanPerformanceGatheringFilter(filter);
		else
			_nextFilter.appendFilter(filter);
	}
	
	void removeFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		if (_nextFilter == null)
			return;
		// Example: on chain A, B, C, calling this on A with B sets A's next to C. Matching is by
		// identity, and a filter not in the chain leaves it unchanged.
		if (_nextFilter.wrapsFilter(filter)) {
			_nextFilter = _nextFilter.getNextFilter();
		} else {
			_nextFilter.removeFilter(filter);
		}
	}

	NdServiceSessionBeanPerformanceGatheringFilter getNextFilter() {
		return _nextFilter;
	}
	
	boolean wrapsFilter(NdServiceSessionPerformanceGatheringFilter filter) {
		return _wrappedFilter == filter;
	}

	// --------------------------------
	// Instance variables
	// --------------------------------

	private NdServiceSessionPerformanceGatheringFilter _wrappedFilter;
	private NdServiceSessionBeanPerformanceGatheringFilter _nextFilter;
}
