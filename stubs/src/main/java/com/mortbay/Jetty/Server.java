/* Stand-in for outside code that is not served by any registry. */
package com.mortbay.Jetty;

public class Server
{
}
