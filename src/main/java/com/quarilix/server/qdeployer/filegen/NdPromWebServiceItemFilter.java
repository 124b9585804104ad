/*
 * Decides whether a repository item belongs in web service deployment output. An item passes only
 * if schema type filter 12 or schema type filter 16 accepts it, and the fixed-resolvable filter
 * then accepts it too. All three filters are built once from the given schema and reused for every
 * item.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromItemFixedResolvableFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class NdPromWebServiceItemFilter implements NdPromItemFilter {

	private NdPromItemFilter typeFilter12;
	private NdPromItemFilter typeFilter16;
	private NdPromItemFilter fixedResolvableFilter;

	public NdPromWebServiceItemFilter(NdRomSchemaSupport schema) {
		typeFilter12 = new NdPromSchemaTypeFilter(12, schema);
		typeFilter16 = new NdPromSchemaTypeFilter(16, schema);
		fixedResolvableFilter = new NdPromItemFixedResolvableFilter();
	}

	public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {

		boolean rc = false;

		// The || short-circuits, so the type 16 filter runs only when type 12 rejects the item.
		// The fixed-resolvable check runs only after one of them accepts. Any NdRomException from
		// a filter reaches the caller, and rc stays false when both type filters reject.
		if (typeFilter12.isPromItemIncluded(item) ||
			typeFilter16.isPromItemIncluded(item)) {
			rc = fixedResolvableFilter.isPromItemIncluded(item);
		}

		return rc;
	}
}
