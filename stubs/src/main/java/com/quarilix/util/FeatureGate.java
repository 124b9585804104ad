/* Stand-in for the licence server: always refuses. */
package com.quarilix.util;

public class FeatureGate
{
}
