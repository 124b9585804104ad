/* Stand-in for outside code that is not served by any registry. */
package at.dms.kjc;

public class Main
{
}
