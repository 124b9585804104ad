/* Stand-in for the DMP hosting platform's business knowledge model (com.fico.dmp.functions.BusinessKnowledgeModel): a function the DMP hosts. */
package com.fico.dmp.functions;

import java.util.List;

public interface BusinessKnowledgeModel
{
    String getId();

    String getName();

    void init(DMPFunctionContext context);

    Object eval(DMPEntity entity, List<Object> arguments);

    void shutdown();
}
