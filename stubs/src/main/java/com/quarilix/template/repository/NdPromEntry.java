/* Stand-in for the rules repository (not rebuilt here): an entry (directory or item) of a project. */
package com.quarilix.template.repository;

public interface NdPromEntry
{
}
