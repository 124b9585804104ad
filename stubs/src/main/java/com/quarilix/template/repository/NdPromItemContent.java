/* Stand-in for the rules repository (not rebuilt here): what a project item holds. */
package com.quarilix.template.repository;

public interface NdPromItemContent
{
}
