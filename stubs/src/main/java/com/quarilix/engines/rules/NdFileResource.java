/* Stand-in for the rule engine (not rebuilt here): marks a resource read from a file (its location is a file path). */
package com.quarilix.engines.rules;

public interface NdFileResource
{
}
