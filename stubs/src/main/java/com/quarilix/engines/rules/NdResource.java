/* Stand-in for the rule engine (not rebuilt here): a named piece of a rule project. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public abstract class NdResource implements Serializable
{
    private String location;

    public String getLocation() { return location; }

    public void setLocation(String location) { this.location = location; }
}
