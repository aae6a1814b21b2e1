// Stand-in for the legacy portlet API, which no registry serves: the response of a portlet.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

public interface PortletResponse extends HttpServletResponse
{
    /** @return a new action URL of the current page */
    PortletURI createURI();

    /** @return the name, prefixed with the portlet window's namespace */
    String encodeNamespace(String name);
}
