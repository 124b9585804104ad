/* Stand-in for the Brokat Twister parameter pool (com.brokat.twister.BAnythingPool): values by name. */
package com.brokat.twister;

import java.util.HashMap;

public class BAnythingPool extends HashMap<String, BAnything>
{
}
