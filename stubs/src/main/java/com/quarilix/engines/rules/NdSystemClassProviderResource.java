/* Stand-in for the rule engine (not rebuilt here): the class provider resource of the classes every project sees. */
package com.quarilix.engines.rules;

public class NdSystemClassProviderResource extends NdDefClassProviderResource
{
}
