package com.quarilix.web;

import java.io.IOException;

import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

/**
 * Answers the HTTP POST requests of a servlet. Implementations have a public constructor taking
 * the {@link NdHttpServletContext}; see {@link NdHttpServletSupport#createServerComponent}.
 */
public interface NdHttpServerComponent
{
    void processHttpPost(NdJspRequest request, NdJspResponse response, NdJspSession session)
        throws NdHttpServerComponentException, IOException;

    /** Releases what the component holds; it receives no further requests. */
    void destroy();
}
