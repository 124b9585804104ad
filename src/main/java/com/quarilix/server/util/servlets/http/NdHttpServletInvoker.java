package com.quarilix.server.util.servlets.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Class which is used to form a servlet invocation.  This has methods
 * for forming a HTTP (GET or POST) servlet invocation and
 * calling it.  This can take the URL and arguments and will return
 * an InputStream which is the return stream from the servlet.
 */
public class NdHttpServletInvoker {

    /* The protocol types. */
    /**
     * This indicates a simple invocation which uses the GET 
     * HTTP protocol set.  This will form a URL with a query
     * string appended and invoke it.  For example:
     * URL: http://server.example/servlet.jsp
     * Arg1 = val1
     * Arg2 = val2
     * would invoke http://server.example/servlet.jsp?Arg1=val1&Arg2=val2
     */
    public static final int PROTOCOL_GET = 0;
    
    /**
     * This indicates a more complex invocation which uses the POST
     * HTTP protocol set.  This will write all the arguments to the
     * body of the HTTP request.  For example:
     * URL: http://server.example/processor.jsp
     * Arg1 = val1
     * Arg2 = val2
     * would invoke http://server.example/processor.jsp and post
     * Arg1=val1&Arg2=val2
     */
    public static final int PROTOCOL_POST = 1;
    
    /**
     * Pairs follow the enumeration order of the Properties, not insertion order. They are joined
     * with "&", with no leading delimiter. Names and values are URL-encoded with the platform
     * default encoding, so name "a b" with value "x&y" gives "a+b=x%26y". Empty properties give an
     * empty string.
     */
    private String encodeProperties(Properties props) {
        StringBuffer encodedProps = new StringBuffer();
        String delimiter = "";

        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            encodedProps.append(delimiter + URLEncoder.encode(name) + "=" + URLEncoder.encode(props.getProperty(name)));
            delimiter = "&";
        }
        return encodedProps.toString();        
    }
    
    /**
     * Call the servlet specified in the URL with the specified
     * protocol and properties.
     */
    public InputStream invoke(URL url, int protocol, Properties props)
    throws IOException {
        switch(protocol) {
            case PROTOCOL_GET:
                // props must be non-null here. With no properties the URL ends in a bare "?".
                url = new URL(url.toExternalForm() + "?" + encodeProperties(props));
                return url.openStream();
            case PROTOCOL_POST:
                URLConnection urlConnection = url.openConnection();
                // Output must be enabled before getOutputStream, and for HTTP this makes the
                // request a POST. The body is closed before getInputStream, which sends the
                // request. props may be null or empty here, giving an empty body.
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                PrintStream writer = new PrintStream(urlConnection.getOutputStream());
                if (props != null && props.size() > 0) {
                    writer.print(encodeProperties(props));
                }
                writer.close();
                return urlConnection.getInputStream();
            // An unknown protocol returns null rather than throwing.
            default: return null;
        }
    }
    
    /**
     * This is an convenient way to invoke servlets.  This will
     * create a Properties containing all the name, value pairs.
     */
    public InputStream invoke(URL url, int protocol, String[] names, String[] values)
    throws IOException {
        Properties props = new Properties();
        // values must be at least as long as names, and extra values are ignored. A repeated name
        // keeps its last value.
        for (int i = 0; i < names.length; i++) {
            props.put(names[i], values[i]);
        }
        
        return invoke(url, protocol, props);
    }
}
