/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.SolutionUserRole): a user's role on a solution, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class SolutionUserRole
{
    private final String value;

    @JsonCreator
    public SolutionUserRole(String value)
    {
        this.value = value;
    }

    @JsonValue
    public String getValue()
    {
        return value;
    }
}
