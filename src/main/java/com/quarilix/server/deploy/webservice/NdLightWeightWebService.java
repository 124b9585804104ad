package com.quarilix.server.deploy.webservice;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless server for web service request documents: the local name of the root element selects
 * the entry point, and the root's element children become the arguments.
 */
public class NdLightWeightWebService extends NdStatelessServer
{

    public NdLightWeightWebService(NdServerConfig config) throws NdLocalServerException {
    super(config);
  }

  /**
   * Invoke the service.
   *
   * @param request      - the web service input document.
   * @param serviceKey   - the service key to identify the service.
   *
   * @return a result document or null if nothing is returned (void service)
   */
   
  public Element invoke(Document request, String serviceKey)
    throws NdServerException
  {
    // Uses no service id and no class loading context.
    return invoke(request, serviceKey, null, null);
  }

  public Element invoke(Document request, String serviceKey, String serviceId, NdClassLoadingContext context)
    throws NdServerException
  {
    Element output = null;
    try {
      try {
        Element wrapper = request.getDocumentElement();

        Object result = invokeService(
                            serviceKey,
                            getEntryPointId(wrapper),
                            serviceId,
                            getChildElements(wrapper),
                            context);
        // Only an Element result is passed back. Any other result type gives null, as a void
        // service does.
        if (result != null && result instanceof Element)
          output = (Element) result;

      } catch (RuntimeException x) {
        // A runtime failure is wrapped with the id of the service held under the key, and that
        // service is notified. The wrapped exception is then rethrown, so the outer handler
        // converts it to NdServerException.
        NdService service = getExistingService(serviceKey);
        NdServiceException serviceException = 
          new NdServiceException(service.getServiceId(), x);
        notifyServiceException(service, serviceException);
        throw serviceException;
      }
    } catch(NdServiceSessionException sessionException) {
      throw new NdServerException(sessionException);
    } catch (NdServiceException e) {
      throw new NdServerException(e);
    }

    return output;
  }

  /**
   * Returns the entry point token for the wrapper element.
   * Default implementation returns wrapper name.
   *
   * @param wrapper - the wrapper element.
   *
   */

  protected String getEntryPointId(Element wrapper) {
    return getWrapperName(wrapper);
  }

  /**
   * Returns the wrapper name by wrapper element.
   * By default the local part of the wrapper element is taken.
   *
   * @param wrapper - wrapper element.
   *
   * @return the wrapper name.
   */

  protected String getWrapperName(Element wrapper) {
    // For an element from a document parsed without namespace awareness, getLocalName returns
    // null.
    return wrapper.getLocalName();
  }

  /**
   * Collects the element children of the wrapper, or null if there are none.
   */
  private Element[] getChildElements(Element wrapper) {

    // This stays null when the wrapper has no element children, so callers get null rather than an
    // empty array.
    Element[] elems = null;

    NodeList children = wrapper.getChildNodes();

    if (children == null) return null;
    
    Vector<Node> childrenV = new Vector<Node>();

    for(int nc = 0; nc < children.getLength(); nc++) {
      Node child = children.item(nc);
      // Text, comments and whitespace between tags are skipped; only elements count as arguments.
      if (child.getNodeType() == Node.ELEMENT_NODE)
        childrenV.addElement(child);
    }

    if (childrenV.size() != 0) {
      elems = new Element[childrenV.size()];

      for(int i = 0; i < childrenV.size(); i++)
        elems[i] = (Element) childrenV.elementAt(i);
    }

    return elems;
  }

}
