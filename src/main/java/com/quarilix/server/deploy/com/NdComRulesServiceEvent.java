package com.quarilix.server.deploy.com;

import com.quarilix.server.rules.NdRulesServiceEvent;
import com.ms.com._Guid;

/**
 * COM view of a rules service event. It adds only the project serial number to the base event
 * wrapper.
 */
public class NdComRulesServiceEvent  extends NdComServiceEvent {
	public static final _Guid clsid =
		new _Guid("{3A15238B-0F90-4f6a-B8CC-6C40947174A3}");

	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdRulesServiceEvent getRulesEvent() {
		return (NdRulesServiceEvent) super.getJavaImplementation();
	}

	public int getProjectSerNo() {
		return getRulesEvent().getProjectSerNo();
	}
}
