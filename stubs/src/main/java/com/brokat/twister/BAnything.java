/* Stand-in for the Brokat Twister data value (com.brokat.twister.BAnything): named entries. */
package com.brokat.twister;

import java.util.LinkedHashMap;

public class BAnything extends LinkedHashMap<String, Object>
{
}
