/* Stand-in for the DMP hosting platform's ADM evaluation events (com.fico.dmp.core.component.eval.event.EvalEventService): logs each event as JSON. */
package com.fico.dmp.core.component.eval.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.ExecutionContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/** There is no ADM here: each event goes to the "com.fico.dmp.adm" log as one JSON line. */
public class EvalEventService
{
    private static final EvalEventService instance = new EvalEventService();
    private static final Logger log = Logger.getLogger("com.fico.dmp.adm");
    private final ObjectMapper mapper = new ObjectMapper();

    public static EvalEventService getInstance()
    {
        return instance;
    }

    public void fireEvalStartEvent(ExecutionContext context) throws JsonProcessingException
    {
        fire("EvalStart", context, null);
    }

    public void fireEvalEndEvent(ExecutionContext context) throws JsonProcessingException
    {
        fire("EvalEnd", context, null);
    }

    public void fireEvalErrorEvent(ExecutionContext context, EvalErrorMessage error) throws JsonProcessingException
    {
        fire("EvalError", context, error);
    }

    private void fire(String type, ExecutionContext context, EvalErrorMessage error) throws JsonProcessingException
    {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", type);
        event.put("context", context);
        event.put("error", error);
        log.info(mapper.writeValueAsString(event));
    }
}
