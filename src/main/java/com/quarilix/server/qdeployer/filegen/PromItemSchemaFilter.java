/*
 * Decides whether a prom item is kept by combining three filters. The item passes if either of two
 * schema-type filters accepts it and the fixed resolvable filter also accepts it. The constructor
 * builds all three once, over the same schema support, and each call only reads them.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromItemFixedResolvableFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public class PromItemSchemaFilter implements NdPromItemFilter {

    public PromItemSchemaFilter(NdRomSchemaSupport schemaSupport) {
        schemaTypeFilterLeft = new NdPromSchemaTypeFilter(12, schemaSupport);
        schemaTypeFilterRight = new NdPromSchemaTypeFilter(16, schemaSupport);
        resolvableFilter = new NdPromItemFixedResolvableFilter();
    }

    @Override
    public boolean isPromItemIncluded(NdPromItem promItem) throws NdRomException {
		// Short-circuit order sets which filters run: the right filter runs only when the left one
		// rejects, and the resolvable check runs only after a schema filter accepts.
		return ((schemaTypeFilterLeft.isPromItemIncluded(promItem) || schemaTypeFilterRight.isPromItemIncluded(promItem)) &&
                resolvableFilter.isPromItemIncluded(promItem));
    }

    private NdPromItemFilter schemaTypeFilterLeft;
    private NdPromItemFilter schemaTypeFilterRight;
    private NdPromItemFilter resolvableFilter;
}
