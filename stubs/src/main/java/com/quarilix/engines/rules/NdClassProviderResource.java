/* Stand-in for the rule engine (not rebuilt here): a project resource that provides outside classes to the project. */
package com.quarilix.engines.rules;

public abstract class NdClassProviderResource extends NdResource
{
}
