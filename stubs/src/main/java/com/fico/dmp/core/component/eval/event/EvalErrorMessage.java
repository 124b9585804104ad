/* Stand-in for the DMP hosting platform's evaluation error (com.fico.dmp.core.component.eval.event.EvalErrorMessage). */
package com.fico.dmp.core.component.eval.event;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Arrays;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class EvalErrorMessage
{
    private final String code;
    private final Object[] arguments;

    public EvalErrorMessage(String code, Object[] arguments)
    {
        this.code = code;
        this.arguments = arguments;
    }

    public String toString()
    {
        return code + Arrays.toString(arguments);
    }
}
